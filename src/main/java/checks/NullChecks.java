package checks;

public abstract class NullChecks {

    /**
     * @throws NullPointerException naming the parameter when the value is null.
     */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
