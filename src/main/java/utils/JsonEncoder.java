package utils;

/**
 * Writes texts as JSON and JavaScript string literals.
 */
public abstract class JsonEncoder {

    /**
     * @return the text escaped for use between double quotes.
     */
    public static String escape(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }

    /**
     * @return the text as a quoted JSON string.
     */
    public static String encode(String text) {
        return "\"" + escape(text) + "\"";
    }
}
