/*
 * Displays the first-time time-and-stake layout as its own screen; userProfileFirst shows the same
 * layout in a dialog.
 */
package com.melvoro.cardafrik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class setTimeStakeFirst extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_stake_first);
    }
}
