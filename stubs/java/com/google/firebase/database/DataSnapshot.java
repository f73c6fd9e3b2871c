// Stand-in for the Firebase Realtime Database SDK (not served): an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;
    private final List<String> order;   // children in the query's order; null: by key

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A Map (HashMap), Long, Double, String, Boolean or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /**
     * Only a value already of the asked class converts here, or a number turned into Long, Integer
     * or Double. Firebase also maps a node's fields onto a custom class with matching properties,
     * where this stub throws DatabaseException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return (T) getValue();
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Long.class) {
                return (T) (Long) n.longValue();
            }
            if (valueType == Integer.class) {
                return (T) (Integer) n.intValue();
            }
            if (valueType == Double.class) {
                return (T) (Double) n.doubleValue();
            }
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getSimpleName());
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        Object node = value;
        for (String s : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = order;
        if (keys == null) {
            keys = new ArrayList<>();
            if (value instanceof Map) {
                for (Object k : ((Map<?, ?>) value).keySet()) {
                    keys.add(k.toString());
                }
            }
            Collections.sort(keys, new Comparator<String>() {
                public int compare(String a, String b) {
                    return Query.compareKeys(a, b);
                }
            });
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (String k : keys) {
            children.add(child(k));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
