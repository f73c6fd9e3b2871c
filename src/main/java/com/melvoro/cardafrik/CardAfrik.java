/*
 * Enables Firebase Realtime Database disk caching at process start, before any other database use.
 */
package com.melvoro.cardafrik;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class CardAfrik extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
