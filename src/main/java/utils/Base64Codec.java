package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the Base64 arguments of the page's commands.
 */
public abstract class Base64Codec {

    /**
     * @return the UTF-8 text, or null when the argument is not Base64.
     */
    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String[] decodeParts(String[] parts) {
        String[] decoded = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            decoded[i] = decode(parts[i]);
        }
        return decoded;
    }
}
