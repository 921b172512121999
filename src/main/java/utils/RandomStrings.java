/*
 * Builds strings from 62 ASCII letters and digits, picking each character independently with a
 * shared SecureRandom. Length 0 gives an empty string, and a negative length makes the
 * StringBuilder constructor throw.
 */
package utils;

import java.security.SecureRandom;

public abstract class RandomStrings {

    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * @return a random text of letters and digits.
     */
    public static String next(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }
}
