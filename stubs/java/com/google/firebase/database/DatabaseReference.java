// Stand-in for the Firebase Realtime Database SDK (not served): a location in the tree, and writes to it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, FirebaseDatabase.segments(pathString)));
    }

    public Task<Void> setValue(Object value) {
        return db.write(FirebaseDatabase.single(path, value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path below this location; each value replaces what is there (null removes). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, FirebaseDatabase.segments(e.getKey())), e.getValue());
        }
        return db.write(writes);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
