/*
 * Keeps a constant false flag, returned by isEnabled, and four ThreadLocal instances created once
 * at class load.
 */
package duration;

public abstract class ThreadLocalFlags {

    private static final boolean enabled = false;

    private static final ThreadLocal[] threadLocals = new ThreadLocal[4];

    static
    {
            for (int i = 0; i < 4; i++) {
                threadLocals[i] = new ThreadLocal<>();
            }
    }

    public static final boolean isEnabled() {
        return enabled;
    }
}
