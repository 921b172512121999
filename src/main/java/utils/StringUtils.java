/*
 * Null-tolerant checks on text, and a join that puts the separator only between items, appending
 * each item through StringBuilder.
 */
package utils;

import java.util.List;

public abstract class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        // Blank means null, empty or only characters that trim removes, so "  " counts as blank.
        return text != null && !text.trim().isEmpty();
    }

    public static String join(List parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts.get(i));
        }
        return builder.toString();
    }
}
