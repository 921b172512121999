/*
 * Keeps labels for integer positions in two hash maps, one per direction, which put updates
 * together.
 */
package collectionimpl;

import collection.LabelMap;

import java.util.HashMap;

import collection.LabelIndexes;

public class LabelMapImpl implements LabelMap {

    private static class Indexes extends HashMap<String, Integer> implements LabelIndexes {
    }

    private final HashMap<Integer, String> labels = new HashMap<>();
    private final Indexes indexes = new Indexes();

    @Override
    public void put(int index, String label) {
        labels.put(index, label);
        // Reusing a label at a new index moves it there, while the old index still keeps that
        // label.
        indexes.put(label, index);
    }

    @Override
    public Object getLabel(int index) {
        return labels.get(index);
    }

    @Override
    public Object getIndex(String label) {
        return indexes.get(label);
    }

    @Override
    public LabelIndexes getIndexes() {
        // Returns the live map, so later puts show through it.
        return indexes;
    }
}
