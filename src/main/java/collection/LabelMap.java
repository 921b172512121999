package collection;

import lifecycle.ActivityCallbacks;

/**
 * Labels of positions, both ways.
 */
public interface LabelMap {

    void put(int index, String label);

    Object get(int index);

    Object getKey(String label);

    /**
     * @return the index of each label.
     */
    ActivityCallbacks getDefault();
}
