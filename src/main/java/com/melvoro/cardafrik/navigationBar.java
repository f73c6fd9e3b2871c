/*
 * Bottom navigation fragment with six icons, each of which opens another screen without a
 * transition animation. On creation it highlights the icon for the activity hosting it by testing
 * that activity's class. Two seconds later it reads notification flags from the local database and
 * swaps in badge icons. The pending-request and games-in-play handlers reset their flag to "0"
 * before navigating, so the badge does not reappear on the next screen.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class navigationBar extends Fragment {

    ImageView fragImgOffline, fragImgOnlineUsers, fragImgPendingRequest, fragImgGamesInPlay, fragImgSearch, fragImgCompete;
    LinearLayout linear;
    TextView testText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container, so the lookups below search inside it.
        View view = inflater.inflate(R.layout.navigation_bar, container);
        linear = (LinearLayout)view.findViewById(R.id.navLinearLayoutId);
        linear.setBackgroundColor(Color.GRAY);

        fragImgOffline = (ImageView)view.findViewById(R.id.fragOfflineId);
        fragImgOnlineUsers = (ImageView)view.findViewById(R.id.fragOnlineUsersId);
        fragImgPendingRequest = (ImageView)view.findViewById(R.id.fragPendingRequestId);
        fragImgGamesInPlay = (ImageView)view.findViewById(R.id.fragGamesInPlayId);
        fragImgSearch = (ImageView)view.findViewById(R.id.fragSearchId);
        fragImgCompete = (ImageView)view.findViewById(R.id.fragCompeteId);

        fragImgOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgHomeClicked();
            }
        });

        fragImgOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgOnlineUsersClicked();
            }
        });

        fragImgPendingRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgPendingRequestClicked();
            }
        });

        fragImgGamesInPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgGamesInPlayClicked();
            }
        });

        fragImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgSearchClicked();
            }
        });

        fragImgCompete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgCompeteClicked();
            }
        });

        // These instances are created only so the host's class can be tested against them below.
        online onlineScreen = new online();
        pendingRequests pRequests = new pendingRequests();
        gamesInPlay gamesInPlayScreen = new gamesInPlay();
        newCompetitionList newComList = new newCompetitionList();
        tournamentInPlayGameList tournamentInPlayGame = new tournamentInPlayGameList();
        tournamentsInPlay tournamentInPlay = new tournamentsInPlay();
        search search = new search();

        // Highlight the icon of the activity that hosts this bar
        Class thisClass = getContext().getClass();

        if (thisClass.isInstance(onlineScreen)) {
            fragImgOnlineUsers.setImageResource(R.drawable.onlineusers1);

        } else if (thisClass.isInstance(pRequests)) {
            fragImgPendingRequest.setImageResource(R.drawable.pendingrequest1);

        } else if (thisClass.isInstance(gamesInPlayScreen)) {
            fragImgGamesInPlay.setImageResource(R.drawable.gamesinplay1);

        } else if (thisClass.isInstance(search)) {
            fragImgSearch.setImageResource(R.drawable.search1);

        }
        else if (thisClass.isInstance(newComList)) {
            fragImgCompete.setImageResource(R.drawable.compete1);

        }
        else if (thisClass.isInstance(tournamentInPlayGame)) {
            fragImgCompete.setImageResource(R.drawable.compete1);

        }
        else if (thisClass.isInstance(tournamentInPlay)) {
            fragImgCompete.setImageResource(R.drawable.compete1);

        }


        // Runs after the highlight, so a badge shown two seconds later replaces the highlighted
        // image for the same icon.
        showBadges();

        return view;
    }


    public void setingTheRestToImage0() {
        fragImgOnlineUsers.setImageResource(R.drawable.pendingrequest2);
    }



    /**
     * Finishes the host before the next screen starts, so moving between tabs does not stack
     * activities.
     */
    public void finishHost(Intent intent){
        ((Activity)getContext()).finish();
    }

    /**
     * Unlike most other handlers, this one does not finish the host, so the current screen stays
     * on the back stack.
     */
    public void fragImgHomeClicked(){
        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    public void fragImgOnlineUsersClicked(){
        Intent intent = new Intent(getContext(), online.class);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    /**
     * The database reset is wrapped so a database error still lets navigation go ahead; the flag
     * then stays unchanged.
     */
    public void fragImgPendingRequestClicked(){

        Intent intent = new Intent(getContext(), pendingRequests.class);
        try {
            offlineDbManager db = new offlineDbManager(getContext(), null, null, 1);
            db.updateNotificationTable("pending_request", "0");
        }
        catch (Exception e){}
        finishHost(intent);
        startActivity(intent);
       ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    /**
     * Here the database calls are outside any try, so an exception from them stops the handler
     * before it navigates.
     */
    public void fragImgGamesInPlayClicked(){

        offlineDbManager db = new offlineDbManager(getContext(), null, null, 1);
        db.updateNotificationTable("games_in_play", "0");

        Intent intent = new Intent(getContext(), gamesInPlay.class);
        finishHost(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    public void fragImgCompeteClicked(){
        Intent intent = new Intent(getContext(), newCompetitionList.class);
        finishHost(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    /**
     * The background step does nothing; the task only defers opening the tournament list to the UI
     * thread in onPostExecute.
     */
    public class upAsync extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            fragImgCompeteClicked();
        }
    }

    public void fragImgSearchClicked(){
        Intent intent = new Intent(getContext(), search.class);
        finishHost(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    /**
     * After a two-second delay, checks each flag separately, so both badges can show at once; only
     * the value "1" turns a badge on.
     */
    public void showBadges(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    offlineDbManager db = new offlineDbManager(getContext(), null, null, 1);

                    // A null flag value would throw on equals; the catch below only prints, so the
                    // icons stay as they were.
                    if(db.selectNotificationStat("pending_request").equals("1")){
                        fragImgPendingRequest.setImageResource(R.drawable.pendingrequest2);
                    }
                        if(db.selectNotificationStat("games_in_play").equals("1")){
                            fragImgGamesInPlay.setImageResource(R.drawable.gamesinplay2);
                        }
                }
                catch (Exception e){
                    System.out.println("fragment sqlite exception");
                }
            }
        }, 2000);
    }
}
