// Stand-in for the Firebase Realtime Database SDK (not served): writes queued for a disconnect, which never comes in-process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    OnDisconnect() {
    }

    /** The connection of this in-process database never drops, so the removal is accepted and never run. */
    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}
