// Stand-in for the Firebase Realtime Database SDK (not served): callbacks for the value at a path or query.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
