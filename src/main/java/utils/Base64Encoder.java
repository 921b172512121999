package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a text for a JavaScript call.
 */
public abstract class Base64Encoder {

    /**
     * @return a quoted JavaScript string holding the Base64 of the text.
     */
    public static String encode(String text) {
        return "\"" + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"";
    }
}
