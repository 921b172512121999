package collection;

/**
 * Labels and the index each stands for.
 */
public interface LabelIndexes {

    boolean containsKey(Object label);

    Object get(Object label);
}
