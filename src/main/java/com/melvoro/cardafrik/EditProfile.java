/*
 * Lets the user edit the About text on their profile and save it to Firebase. onCreate fills the
 * text box with the note passed in the starting intent and reads the username and user id from the
 * myPref preferences. The update button hands the edited text to update, which strips comment
 * markers, turns double quotes into single quotes and writes the result to
 * Users/<prefUserId>/About. When the write completes it shows a toast and opens the online screen.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class EditProfile extends crashRepoting {

    EditText edAbout;
    String aboutString;
    String theNote;
    String logedInAs;
    ProgressBar progressB;
    String prefUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        edAbout = (EditText)findViewById(R.id.editBoxAboutId);

        SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        logedInAs = sharedPref.getString("prefUsername", null);
        progressB = (ProgressBar)findViewById(R.id.progressBarEditProfile);
        progressB.setVisibility(ProgressBar.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() is used without a check; a
        // missing note key only leaves the box empty.
        theNote = extras.getString("note");

        edAbout.setText(theNote);
        getSupportActionBar().setTitle("Update Profile Message");
        prefUserId = getThePref("prefUserId");

    }

    @Override
    public String getThePref(String key ){
        String gottenPref;

        SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        gottenPref = sharedPref.getString(key, null);

        return gottenPref;

    }


    private boolean isNetworkAvailable(){
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Returns true only when there is an active network and it reports as connected; a null
        // info means there is no network.
        if (networkInfo != null && networkInfo.isConnected() == true){
            isAvailable = true;

        }

        return isAvailable;

    }



    public void updateButtonClicked(View v){
        aboutString = edAbout.getText().toString();
        update(aboutString);
    }

    public void update(String about){
        progressB.setVisibility(ProgressBar.VISIBLE);
        // Example: say "hi" // x becomes say 'hi'  x, because // is dropped and each double quote
        // is replaced by a single quote.
        about = about.replace("/*", "").replace("//","").replace("*/","").replace("\"", "'");
        String path;

        path = "Users" + "/" + prefUserId + "/";
        DatabaseReference myDatabaseRef = FirebaseDatabase.getInstance().getReference();
        Map<String,Object> map = new HashMap<>();
        // Only the About child is written, so the other fields under the user node keep their
        // values.
        map.put(path + "About", about);

        myDatabaseRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs once the write task completes; the toast and the move to the online screen
                // follow.
                Toast.makeText(EditProfile.this, "Updated !", Toast.LENGTH_LONG).show();

                progressB.setVisibility(ProgressBar.INVISIBLE);
                Intent intent = new Intent(EditProfile.this, online.class);
                startActivity(intent);
            }
        });

    }

}
