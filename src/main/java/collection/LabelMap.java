package collection;

/**
 * Labels of positions, both ways.
 */
public interface LabelMap {

    void put(int index, String label);

    Object getLabel(int index);

    Object getIndex(String label);

    /**
     * @return the index of each label.
     */
    LabelIndexes getIndexes();
}
