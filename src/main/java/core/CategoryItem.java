package core;

import org.json.JSONObject;

import utils.JsonEncoder;

/**
 * A category of the editions list: {"key", "name", "uri", "isDefault"}.
 */
public class CategoryItem {

    private final JSONObject json;

    public CategoryItem(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return json.optString("key");
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isDefault() {
        return json.optBoolean("isDefault");
    }

    /**
     * @return the category's URI as a quoted JavaScript string.
     */
    public String getUri() {
        return JsonEncoder.encode(json.optString("uri"));
    }
}
