/*
 * Shows each child of the database node Competitions as a tappable button and opens a details
 * screen for the one tapped. onStart reads the stored username and user id from the myPref
 * preferences, finds the button container, then attaches a live listener. onStop detaches that
 * same listener, so the list only updates while the fragment is started. Every change to the node
 * clears the container and rebuilds all buttons from the new snapshot. Each button carries its
 * competition key as a tag, and the click handler passes that key on as the extra xtra.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Competittion extends Fragment {

    LinearLayout gamesInPlayLinear;

    LinearLayout linear;
    String logedInAs;
    String prefUserId;
    /**
     * Holds the listener that getCompetitionsList registered, so onStop can remove that exact
     * object; each onStart creates and stores a new one.
     */
    ValueEventListener competitionsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_competittion, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        logedInAs = getThePref("prefUsername");

        prefUserId = getThePref("prefUserId");

        // getView() is available here because onStart runs after onCreateView has returned the
        // inflated layout.
        gamesInPlayLinear = (LinearLayout)getView().findViewById(R.id.gamesInPlayLinearId);

        getCompetitionsList();


    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart adds the listener again
        FirebaseDatabase.getInstance().getReference("Competitions").removeEventListener(competitionsListener);
    }

    public void getCompetitionsList(){
        FirebaseDatabase myFb = FirebaseDatabase.getInstance();

        System.out.println("game name::" + "prefUserId" + prefUserId);

        // The assignment inside the argument runs before addValueEventListener is called, so the
        // field already holds the listener that gets registered.
        myFb.getReference("Competitions").addValueEventListener(competitionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener fires once with the current data and again on every change, so the
                // old buttons must be cleared first or they would pile up.
                gamesInPlayLinear.removeAllViews();

                for (DataSnapshot ds: dataSnapshot.getChildren()){

                    final String comp_id = ds.getKey().toString();

                    // Each child must have name, numberOfGames and price, because their values are
                    // turned into strings without a null check.
                    String compName = ds.child("name").getValue().toString();
                    String compNGames = ds.child("numberOfGames").getValue().toString();
                    String compPrize= ds.child("price").getValue().toString();


                    System.out.println( "Competition frag "+ ds.getKey());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Create new button
                    Button myButton = new Button(getActivity());
                    myButton.setGravity(Gravity.CENTER_VERTICAL);
                    myButton.setPadding(50,15,15,15);
                    myButton.setTextColor(Color.parseColor("#404040"));
                    myButton.setBackgroundResource(R.drawable.onlineusersview);

                    // set the layoutParams on the button
                    myButton.setLayoutParams(params);

                    myButton.setText(Html.fromHtml( "<font color='#404040'>&nbsp;  "+ compName +"</font><font color='#404040'>" +
                            "<br/>&nbsp;  Number Of Games: "+ compNGames +"</font>(<font color='#404040'>" +
                            "<br/>&nbsp;  Price: "+ compPrize +" mins" +
                            "</font>"));

                    // The key is stored on the view tag so the click handler can tell which
                    // competition was tapped.
                    myButton.setTag(comp_id);

                    // Set click listener for button
                    myButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String xtraTag = (String)v.getTag();
                            Intent intentComp = new Intent(getActivity(), competitionDetails.class);
                            intentComp.putExtra("xtra", xtraTag);

                            startActivity(intentComp);
                        }
                    });

                    // Add button to LinearLayout
                    gamesInPlayLinear.addView(myButton);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    public String getThePref(String key ){
        String gottenPref;
        Context context = getContext();
        // Reads the same myPref file that the login screen writes, and returns null when the key
        // was never stored.
        SharedPreferences sharedPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        gottenPref = sharedPref.getString(key, null);

        return gottenPref;

    }


}
