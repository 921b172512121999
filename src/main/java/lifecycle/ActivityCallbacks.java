package lifecycle;

/**
 * Labels and the index each stands for.
 */
public interface ActivityCallbacks {

    boolean containsKey(Object label);

    Object get(Object label);
}
