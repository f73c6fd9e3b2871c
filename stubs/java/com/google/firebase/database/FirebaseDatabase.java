// Stand-in for the Firebase Realtime Database SDK (not served): one in-memory JSON tree per process, with listeners.
// Each process starts from the seed file (stubs/firebase/seed.json, or the file the system property firebase.seed names).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The whole tree lives in this process's memory and restarts from the seed file with each new
 * Application, unlike Firebase, which keeps it on a server shared by all clients. No security
 * rules are checked, so every read and write succeeds and listeners are never sent onCancelled.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object process; // the Application the instance belongs to: a new app process gets a new instance

    private Object root;
    /**
     * Firebase reports false here while the client is offline and tells listeners when that
     * changes; this stub always reads true.
     */
    private final Map<String, Object> info = Collections.<String, Object>singletonMap("connected", true);
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        Object app = android.app.ActivityThread.currentApplication();
        if (instance == null || process != app) {
            instance = new FirebaseDatabase();
            instance.root = seed("database");
            process = app;
        }
        return instance;
    }

    /** A part of the seed file ("database", or the sign-in stand-in's "accounts"), with {".sv": "timestamp"} read as now. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> seed(String part) {
        try {
            String file = System.getProperty("firebase.seed", "stubs/firebase/seed.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            return (Map<String, Object>) normalize(tree(json.get(part)), System.currentTimeMillis());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object tree(Object json) {
        if (!(json instanceof JSONObject)) {
            return json;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, tree(((JSONObject) json).opt(key)));
        }
        return map;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // The tree lives in memory only; there is nothing to persist.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                result.add(s);
            }
        }
        return result;
    }

    /** A deep copy of the value at the path (.info/connected reads true), or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        int i = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = info;
            i = 1;
        }
        for (; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return copy(node);
    }

    /** Writes each value at its path (null removes) as one change, then tells listeners and completes the task. */
    Task<Void> write(Map<List<String>, Object> writes) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            // Server timestamps take this device's clock, where Firebase fills in the server's
            // time.
            long now = System.currentTimeMillis();
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = setIn(root, w.getKey(), 0, normalize(w.getValue(), now));
            }
            for (Registration r : registrations) {
                DataSnapshot snapshot = r.query.snapshot();
                if (!equal(snapshot.value, r.last.value)) {
                    r.last = snapshot;
                    deliver(r, snapshot);
                }
            }
        }
        // The task completes on the next main-loop turn with no server acknowledgement, which
        // Firebase waits for before completing a write.
        post(new Runnable() {
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener);
        r.last = query.snapshot();
        if (!once) {
            registrations.add(r);
        }
        deliver(r, r.last);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private void deliver(final Registration r, final DataSnapshot snapshot) {
        post(new Runnable() {
            public void run() {
                if (r.active) {
                    r.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = setIn(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Stores values as the database does: Long or Double numbers, Strings, Booleans, maps; empty maps are null. */
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            if (value.equals(ServerValue.TIMESTAMP)) {
                return now;
            }
            // Keys are taken as given, whereas Firebase rejects keys containing . # $ [ ] or /
            // with a DatabaseException.
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) {
                    map.put(e.getKey().toString(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            map.put(e.getKey().toString(), copy(e.getValue()));
        }
        return map;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static Map<List<String>, Object> single(List<String> path, Object value) {
        return Collections.singletonMap(path, value);
    }

    static List<String> join(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>(a);
        result.addAll(b);
        return result;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        DataSnapshot last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
