package collectionimpl;

import collection.LabelMap;

import java.util.HashMap;

import lifecycle.ActivityCallbacks;

public class LabelMapImpl implements LabelMap {

    private static class Indexes extends HashMap<String, Integer> implements ActivityCallbacks {
    }

    private final HashMap<Integer, String> labels = new HashMap<>();
    private final Indexes indexes = new Indexes();

    @Override
    public void put(int index, String label) {
        labels.put(index, label);
        indexes.put(label, index);
    }

    @Override
    public Object get(int index) {
        return labels.get(index);
    }

    @Override
    public Object getKey(String label) {
        return indexes.get(label);
    }

    @Override
    public ActivityCallbacks getDefault() {
        return indexes;
    }
}
