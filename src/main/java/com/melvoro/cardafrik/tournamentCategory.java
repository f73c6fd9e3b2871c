/*
 * Displays the tournament category layout and adds no behavior beyond inflating it when created.
 */
package com.melvoro.cardafrik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class tournamentCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_category);
    }
}
