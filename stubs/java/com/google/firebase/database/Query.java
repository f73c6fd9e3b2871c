// Stand-in for the Firebase Realtime Database SDK (not served): ordered, filtered reads and listeners at a path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private String orderBy;     // null (by key), "key", "value" or "child"
    private String orderChild;
    private String start;
    private String end;
    private int limitLast;      // 0: no limit

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Each call copies the query and replaces the earlier setting. Firebase instead throws
     * IllegalArgumentException on a second orderBy call, or when a start or end bound is set
     * twice.
     */
    private Query with(String orderBy, String orderChild, String start, String end, int limitLast) {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.start = start;
        q.end = end;
        q.limitLast = limitLast;
        return q;
    }

    public Query orderByChild(String child) {
        return with("child", child, start, end, limitLast);
    }

    public Query orderByKey() {
        return with("key", null, start, end, limitLast);
    }

    public Query orderByValue() {
        return with("value", null, start, end, limitLast);
    }

    public Query startAt(String value) {
        return with(orderBy, orderChild, value, end, limitLast);
    }

    public Query endAt(String value) {
        return with(orderBy, orderChild, start, value, limitLast);
    }

    public Query equalTo(String value) {
        return with(orderBy, orderChild, value, value, limitLast);
    }

    public Query limitToLast(int limit) {
        return with(orderBy, orderChild, start, end, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    /** The current result: the value at the path, its children filtered, ordered and limited by this query. */
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = db.read(path);
        if (!(value instanceof Map)) {
            return new DataSnapshot(key, value, null);
        }
        final Map<?, ?> children = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        for (Object k : children.keySet()) {
            String childKey = k.toString();
            // With no orderBy call, start and end bounds filter by key here. Firebase orders and
            // filters such a query by priority.
            if (orderBy == null || orderBy.equals("key")) {
                if ((start == null || compareKeys(childKey, start) >= 0) && (end == null || compareKeys(childKey, end) <= 0)) {
                    keys.add(childKey);
                }
            } else {
                Object indexed = indexValue(children.get(k));
                if ((start == null || compareValues(indexed, start) >= 0) && (end == null || compareValues(indexed, end) <= 0)) {
                    keys.add(childKey);
                }
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                if (orderBy != null && !orderBy.equals("key")) {
                    int c = compareValues(indexValue(children.get(a)), indexValue(children.get(b)));
                    if (c != 0) {
                        return c;
                    }
                }
                return compareKeys(a, b);
            }
        });
        if (limitLast > 0 && keys.size() > limitLast) {
            keys = new ArrayList<>(keys.subList(keys.size() - limitLast, keys.size()));
        }
        Map<String, Object> result = new HashMap<>();
        for (String k : keys) {
            result.put(k, children.get(k));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result, keys);
    }

    private Object indexValue(Object child) {
        if (orderBy.equals("value")) {
            return child;
        }
        for (String s : FirebaseDatabase.segments(orderChild)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(s) : null;
        }
        return child;
    }

    /** Keys that read as 32-bit integers come first, by number; then the rest, as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }

    /** Value order: null, false, true, numbers, strings, then objects (objects tie). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        return v instanceof String ? 4 : 5;
    }
}
