/*
 * Shows the signed-in user's games as a list of cards, filtered to one of four views: in play,
 * received requests, sent requests and inactive. onStart reads the stored username and user id,
 * then picks the first view from the hosting activity's "focusOn" extra. Each of four floating
 * buttons carries a view name as its tag and reloads the list through switchView. getGamesList
 * reads the user's UserGames entries once, makes further single reads per entry, and adds one
 * Button per match to gamesInPlayLinear. Open-game cards carry a JSON tag that clickListenCompete
 * parses to open a profile, the board, or a win or loss screen.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

/**
 * Fields are filled in onViewCreated and onStart, so getGamesList and both listeners rely on those
 * two having run before any reload or click.
 */
public class games extends Fragment {

    /**
     * logedInAs holds the stored username and prefUserId the stored user id; either is null if the
     * preference was never saved. Usernames such as challenger, winner and Status are compared
     * with logedInAs, while player ids are compared with prefUserId.
     */
    String logedInAs, prefUserId;
    TextView noPendingChallengesId;
    LinearLayout gamesInPlayLinear;
    ProgressBar gamesInPlayProgressBarId;
    /**
     * One database handle, taken when the fragment object is built, serves every read in this
     * class.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The four view switches; fixHeadText tints the one for the current view #B200FF and the other
     * three #FF006E.
     */
    FloatingActionButton gameFragInPlay, receivedRequests, sentRequests, inactive;


    /**
     * Marks the fragment as taking part in the options menu; the views are looked up later, in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_games, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noPendingChallengesId= (TextView)getView().findViewById(R.id.noPendingChallengesId);
        gamesInPlayProgressBarId = (ProgressBar)getView().findViewById(R.id.gamesInPlayProgressBarId);

        // The heading stays hidden until fixHeadText sets text for one of the four known views.
        noPendingChallengesId.setVisibility(View.INVISIBLE);
        gameFragInPlay = (FloatingActionButton)getView().findViewById(R.id.gameFragInPlay);
        receivedRequests = (FloatingActionButton)getView().findViewById(R.id.receivedRequests);
        sentRequests = (FloatingActionButton)getView().findViewById(R.id.sentRequests);
        inactive =(FloatingActionButton)getView().findViewById(R.id.inactive);
        // Each tag is the view name that switchView passes to getGamesList, so it must match the
        // strings returnStatus produces and fixHeadText tests.
        gameFragInPlay.setTag("inplay");
        receivedRequests.setTag("received");
        sentRequests.setTag("sent");
        inactive.setTag("inactive");
        gameFragInPlay.setOnClickListener(new switchView());
        receivedRequests.setOnClickListener(new switchView());
        sentRequests.setOnClickListener(new switchView());
        inactive.setOnClickListener(new switchView());
    }

    @Override
    public void onStart() {
        super.onStart();
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        // Looked up here, before getGamesList runs, because its callbacks clear and fill this
        // layout.
        gamesInPlayLinear = (LinearLayout)getView().findViewById(R.id.gamesInPlayLinearId);

        String comingFrom;
        String theVal = "inplay";
        // Any exception here falls back to the in-play view, the same as having no focusOn extra.
        // For example, if focusOn holds a non-string value, getString returns null, fixHeadText
        // throws on it inside this try, and the catch reloads with inplay.
        try {
            // use key to get the data from the bundle
            if (getActivity().getIntent().hasExtra("focusOn")){
                // A string other than the four view names gives an empty list: no returnStatus
                // result matches it, finished games need "inactive", and fixHeadText leaves the
                // heading hidden.
                comingFrom = getActivity().getIntent().getExtras().getString("focusOn");
                getGamesList(comingFrom);
            }

            else {
                getGamesList(theVal);
            }


        }catch(Exception e){

            getGamesList(theVal);
        }

    }

    /**
     * Refreshes the heading, then reads Users/<prefUserId>/UserGames once. The read is
     * asynchronous, so this method returns at once and cards are added later from callbacks, each
     * when its own nested read replies. A UserGames entry with a winner child is a finished game
     * and shows only in the inactive view. Any other entry is looked up in ActiveGamesList under
     * the same key and shown only when returnStatus maps it to the requested status.
     */
    public void  getGamesList(String status){
     System.out.println("game name::prefUserId"+prefUserId);

        fixHeadText(status);
        //inPlay, sent, received, inactive

        final clickListenCompete listenCompete = new clickListenCompete();

        database.getReference("Users/"+prefUserId+"/UserGames").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Hidden as soon as the top-level read replies, before the nested reads finish, so
                // cards can still appear after the spinner is gone.
                gamesInPlayProgressBarId.setVisibility(View.INVISIBLE);
                // cleared once per read, so each reply below only adds its card
                gamesInPlayLinear.removeAllViews();
                for (DataSnapshot outerSnapShot: dataSnapshot.getChildren()){

                 // The game key; for open games it is also the ActiveGamesList key, and it travels
                 // in the card tag as unique.
                 final    String unique = outerSnapShot.getKey().toString();

                    // A winner child marks the game as finished; such entries are not looked up in
                    // ActiveGamesList, so their cards get no JSON tag and cannot open the result
                    // screens.
                    if (outerSnapShot.hasChild("winner")){
                        System.out.println("check if child exist Yes");

                        // finished games are only listed under "inactive"
                        if (status.equalsIgnoreCase("inactive")){

                            // gameName, length, winner and opponentId must all be present, since
                            // getValue() returning null makes toString() throw and this callback
                            // has no catch around these reads.
                            final String innerName = outerSnapShot.child("gameName").getValue().toString();
                            System.out.println("the image:innerName:"+innerName);
                            final String game_lenght = outerSnapShot.child("length").getValue().toString();
                            System.out.println("the image:game_lenght:"+game_lenght);

                            final String winner = outerSnapShot.child("winner").getValue().toString();
                            final String opponentId = outerSnapShot.child("opponentId").getValue().toString();
                            System.out.println("the image:opponentId:"+opponentId);

                            // Reads the opponent's user record by id for the Name, Sex and image
                            // shown on the card.
                            database.getReference("Users/"+opponentId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // the screen was left before the reply came
                                    if (getActivity() == null) return;
                                    String opponentName = dataSnapshot.child("Name").getValue().toString();
                                    String sex = dataSnapshot.child("Sex").getValue().toString();
                                    String image = dataSnapshot.child("image").getValue().toString();
                                    String winOrLose;
                                    // winner is compared with the username, not the user id. With
                                    // winner "u1" and logedInAs "u1" the card says You Won!, and
                                    // any other name gives You Lost!.
                                    if (winner.equalsIgnoreCase(logedInAs)){

                                        winOrLose = "You Won!";
                                    }else{
                                        winOrLose = "You Lost!";
                                    }
                                    // Full width, with height fitted to the text.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, //width
                                            LinearLayout.LayoutParams.WRAP_CONTENT //height
                                    );

                                    Button button = new Button(getActivity());
                                    button.setGravity(Gravity.CENTER_VERTICAL);
                                    button.setPadding(50, 15, 15, 15);
                                    button.setTextColor(Color.parseColor("#404040"));

                                    button.setBackgroundResource(R.drawable.onlineusersview);
                                    button.setLayoutParams(params);
                                    // Html.fromHtml builds four lines: the game name, the
                                    // opponent's name with sex in lower case, the length in
                                    // minutes, and the result.
                                    button.setText(Html.fromHtml("<font color='#404040'>&nbsp;  "+innerName+"</font>"+"<font color='#404040'><br/>&nbsp;  Opponent: "+opponentName+"</font>" +"("+"<font color='#404040'>"+sex.toLowerCase()+"</font>"+")"+"<font color='#404040'><br/>&nbsp;  Game Duration: "+game_lenght+" mins</font>"+ "<font>"+"<br/>&nbsp; "+winOrLose+" </font>"));

                                    // image holds either the name of a bundled default drawable or
                                    // a Base64-encoded picture. A failed lookup or decode leaves
                                    // the card without a picture, because the catch is empty.
                                    try {
                                        if (image.equalsIgnoreCase("default_pic_m")||image.equalsIgnoreCase("default_pic_f")){
                                            int drawableId = getResources().getIdentifier(image, "drawable", getContext().getPackageName());
                                            Drawable thisimage = getResources().getDrawable(drawableId);
                                            // setCompoundDrawables draws with the bounds already
                                            // set, so these fix the picture at 150 by 150 pixels
                                            // to the left of the text.
                                            thisimage.setBounds( 0, 0, 150, 150 );
                                            button.setCompoundDrawables(thisimage,null,null,null);
                                        }else {
                                            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                            Drawable thisimage = new BitmapDrawable(getResources(), decodedByte);
                                            thisimage.setBounds( 0, 0, 150, 150 );
                                            button.setCompoundDrawables(thisimage,null,null,null);
                                        }
                                    }catch (Exception e){}

                                    // Finished cards only show a toast; they carry no tag for
                                    // clickListenCompete.
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(getContext(), "Game Over!!", Toast.LENGTH_LONG).show();
                                        }
                                    });




                                    gamesInPlayLinear.addView(button);

                                }
                                // A failed opponent read adds no card and is not reported.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }

                    }else {
                        System.out.println("check if child exist No" + outerSnapShot);
                        System.out.println("game name::" + unique);

                                // For open or pending games, the shared record under
                                // ActiveGamesList holds the players, Status, Stake and game
                                // details.
                                database.getReference().child("ActiveGamesList").child(unique).addListenerForSingleValueEvent(new ValueEventListener() {

                                    @Override
                                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                                             System.out.println("thefrom dataSnapshot ::" + dataSnapshot);
                                        // A missing record adds no card.
                                        if (dataSnapshot.exists()) {
                                          System.out.println("exsits YES  ::"+dataSnapshot);
                                        // Any exception while preparing the card is logged here,
                                        // and the entry then gets no card. Examples are a missing
                                        // player1, a null Status reaching turnState, or a
                                        // non-string value such as a numeric Stake failing the
                                        // String cast.
                                        try {
                                            String player1 = (String) dataSnapshot.child("player1").getValue();
                                            final String  opponent = (String) dataSnapshot.child("player2").getValue();
                                            final String stat = (String) dataSnapshot.child("Status").getValue();
                                            String challenged = (String) dataSnapshot.child("challenged").getValue();
                                            String challenger = (String) dataSnapshot.child("challenger").getValue();
                                            String stake = (String) dataSnapshot.child("Stake").getValue();

                                            System.out.println("thefrom stat ::" + stat);

                                            // Maps the stored Status to a view name. For example,
                                            // Status unanswered with challenger equal to logedInAs
                                            // gives sent.
                                            String returnStatus = returnStatus(stat,challenger, challenged);
                                            System.out.println("thefrom returnStatus ::" + returnStatus);

                                            // Computed before the status check, so it runs for
                                            // every record, including records that get no card.
                                            final String returnHtml = turnState(stat,challenger, challenged, stake);

                                            String opReturn;

                                            // player1 and player2 hold user ids: when player1 is
                                            // the current user id the opponent is player2,
                                            // otherwise it is player1.
                                            if (!player1.equalsIgnoreCase(prefUserId)) {
                                                opReturn = player1;
                                            }else {
                                                opReturn = opponent;
                                            }
                                            System.out.println("thefrom dataSnapshot ::" + dataSnapshot);

                                            System.out.println("The third opponent" + opReturn);

                                            // Only records whose mapped status equals the
                                            // requested view get a card; case is ignored, so this
                                            // matches the lower-case tags set in onViewCreated.
                                            if (returnStatus.equalsIgnoreCase(status)) {
                                                System.out.println("thefrom status INNER ::" + status);
                                                // Kept in a final copy so the inner callback can put
                                                // the opponent's user id into the tag as opponent.
                                                final String opponentUserId = opReturn;
                                                // The second nested read, for the opponent's image
                                                // and Sex; the name on the card comes from
                                                // challenger or challenged instead.
                                                database.getReference().child("Users/" + opReturn).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot userSnapshot) {
                                                        // the screen was left before the reply came
                                                        if (getActivity() == null) return;
                                                        String image = (String) userSnapshot.child("image").getValue();
                                                        String sex = (String) userSnapshot.child("Sex").getValue();
                                                        System.out.println("The third Name" + image);
                                                        String finalOutput;
                                                        // game details come from the ActiveGamesList entry
                                                        String name = (String) dataSnapshot.child("name").getValue();
                                                        String gameId = (String) dataSnapshot.child("GameId").getValue();
                                                        String length = (String) dataSnapshot.child("length").getValue();
                                                        String challenger = (String) dataSnapshot.child("challenger").getValue();
                                                        String challenged = (String) dataSnapshot.child("challenged").getValue();

                                                        String opReturn;

                                                        // This opReturn is a username, chosen by comparing
                                                        // logedInAs with challenger. It shadows the outer
                                                        // user-id opReturn, whose value reaches the tag as
                                                        // opponent.
                                                        if (logedInAs.equals(challenger)) {
                                                            opReturn = challenged;
                                                        }else {
                                                            opReturn = challenger;
                                                        }

                                                         // Builds the tag as JSON by hand. JSONObject.quote
                                                         // escapes each value, and String.valueOf turns null
                                                         // into the text null, so a missing challenger gives
                                                         // "challenger":"null" and the JSON stays valid.
                                                         finalOutput ="{\"challenger\":" + JSONObject.quote(String.valueOf(challenger)) + ",";
                                                        finalOutput += "\"challenged\":" + JSONObject.quote(String.valueOf(challenged)) + ",";
                                                        finalOutput += "\"returnStatus\":" + JSONObject.quote(String.valueOf(returnStatus)) + ",";
                                                        finalOutput += "\"opReturn\":" + JSONObject.quote(String.valueOf(opReturn)) + ",";
                                                        finalOutput += "\"opponent\":" + JSONObject.quote(String.valueOf(opponentUserId)) + ",";
                                                        finalOutput += "\"unique\":" + JSONObject.quote(String.valueOf(unique)) + ",";
                                                        finalOutput += "\"innerName\":" + JSONObject.quote(String.valueOf(name)) + ",";
                                                        finalOutput += "\"actualStat\":" + JSONObject.quote(String.valueOf(stat)) + ",";
                                                        finalOutput += "\"GameId\":" + JSONObject.quote(String.valueOf(gameId)) + "}";

                                                        System.out.println("logedInAs"+ logedInAs+" challenger:: "+challenger+" challenged"+challenger+" opReturn:"+opReturn);


                                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.MATCH_PARENT, //width
                                                                LinearLayout.LayoutParams.WRAP_CONTENT //height
                                                        );
                                                        Button button = new Button(getActivity());
                                                        button.setGravity(Gravity.CENTER_VERTICAL);
                                                        button.setPadding(50, 15, 15, 15);
                                                        button.setTextColor(Color.parseColor("#404040"));

                                                        button.setBackgroundResource(R.drawable.onlineusersview);
                                                        button.setLayoutParams(params);

                                                        // game name, opponent, game length and stake/result line
                                                        button.setText(Html.fromHtml("<font color='#404040'>&nbsp;  " + name + "" + "</font>" + "<font color='#404040'><br/>&nbsp;  Opponent: " + opReturn + "</font>" + "(" + "<font color='#404040'>" + sex.toLowerCase() + "</font>" + ")" + "<font color='#404040'><br/>&nbsp;  Game Duration: " + length + " mins</font>" + "<font>" + "<br/>&nbsp; " + returnHtml + " </font>"));
                                                        // Same picture rules as finished cards: a default
                                                        // drawable name or Base64 data, and any failure
                                                        // leaves no picture.
                                                        try {
                                                            if (image.equalsIgnoreCase("default_pic_m") || image.equalsIgnoreCase("default_pic_f")) {
                                                                int drawableId = getResources().getIdentifier(image, "drawable", getContext().getPackageName());
                                                                Drawable thisimage = getResources().getDrawable(drawableId);
                                                                thisimage.setBounds(0, 0, 150, 150);
                                                                button.setCompoundDrawables(thisimage, null, null, null);
                                                            } else {
                                                                byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                                Drawable thisimage = new BitmapDrawable(getResources(), decodedByte);
                                                                thisimage.setBounds(0, 0, 150, 150);
                                                                button.setCompoundDrawables(thisimage, null, null, null);
                                                            }
                                                        } catch (Exception h) {
                                                        }

                                                        // The tag is the only link to clickListenCompete,
                                                        // which parses it back with JSONObject.
                                                        button.setTag(finalOutput);
                                                        System.out.println("tag1:::: " + finalOutput);


                                                        // All open cards from one call share the single
                                                        // listener created before the read.
                                                        button.setOnClickListener(listenCompete);


                                                        gamesInPlayLinear.addView(button);
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            }


                                        } catch (Exception f) {
                                            System.out.println("Games:: " + f);
                                        }

                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                    }
            }

            }


            // A failed top-level read is only logged; the spinner then stays visible, because only
            // onDataChange hides it.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("ContentValues", "DatabaseError:"+databaseError);
            }
        });
        // shown while the read is pending
        gamesInPlayProgressBarId.setVisibility(View.VISIBLE);

    }

    /**
     * Reloads the list for the view named by the clicked button's tag.
     */
    public class switchView implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Cleared at once so the old view's cards vanish while the new read is pending;
            // onDataChange clears again before adding.
            gamesInPlayLinear.removeAllViews();
            String theval = view.getTag().toString();
            getGamesList(theval);

            System.out.println("thefrom onclick ::"+theval);
        }
    }

    /**
     * Maps a stored Status to a view name. unanswered splits into sent or received, depending on
     * whether logedInAs is the challenger. inplay stays inplay, and every other non-null value
     * becomes inactive; for example, Status u2 gives inactive. A null stat returns null.
     */
    public String returnStatus(String stat, String challenger, String challenged){

        System.out.println("returnStatus:stat:"+stat);
        String statLast = null;
        if (stat != null){

            if (stat.equalsIgnoreCase("unanswered")){
                //SENT OR RECEIVED
                if (challenger.equalsIgnoreCase(logedInAs)){
                    //ITS A SENT REQUEST
                    statLast = "sent";
                } else {
                    statLast = "received";
                    //ITS A RECEIVED REQUEST
                }
            }
            //INPLAY
            else if (stat.equalsIgnoreCase("inplay")){
                statLast = "inplay";
            } else {
                //INACTIVE?INVALID CHALLENGE
                statLast = "inactive";
            }

        }
        return statLast;
    }

    /**
     * Once a game ends, Status holds the winner's username. When Status matches neither challenger
     * nor challenged, the card shows the stake; otherwise it shows the result for logedInAs. For
     * example, Status inplay with challenger u1, challenged u2 and stake 50 gives Stake:50 Coins,
     * and Status u1 with logedInAs u1 gives You Won!. A null stat throws, and the caller's catch
     * absorbs it.
     */
    public String turnState(String stat, String challenger, String challenged, String stake){

        String final_string;
        if (!stat.equalsIgnoreCase(challenger) && !stat.equalsIgnoreCase(challenged)) {
            final_string = "Stake:"+stake+" Coins";
        } else {

            if (stat.equalsIgnoreCase(logedInAs)) {
                final_string = "You Won!";
            } else {
                final_string = "You Lost!";
            }
        }

        return final_string;

    }

    /**
     * Sets the heading text and tints the selected switch #B200FF and the other three #FF006E. A
     * status outside the four names changes nothing, and a null status throws.
     */
    public void fixHeadText(String status){

       // color=#FF006E   #B200FF
        if (status.equalsIgnoreCase("inplay")) {
            noPendingChallengesId.setVisibility(View.VISIBLE);
            noPendingChallengesId.setText("Active Games");
            gameFragInPlay.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#B200FF")));
            receivedRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            sentRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            inactive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
        }
        else if (status.equalsIgnoreCase("received")){
            noPendingChallengesId.setVisibility(View.VISIBLE);
            noPendingChallengesId.setText("Received Request");
            gameFragInPlay.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            receivedRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#B200FF")));
            sentRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            inactive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
        }
        else if (status.equalsIgnoreCase("sent")) {
            //SENT
            noPendingChallengesId.setVisibility(View.VISIBLE);
            noPendingChallengesId.setText("Sent Request");

            gameFragInPlay.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            receivedRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            sentRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#B200FF")));
            inactive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
        }
        else if (status.equalsIgnoreCase("inactive")) {
            //INACTIVE GAMES
            noPendingChallengesId.setVisibility(View.VISIBLE);
            noPendingChallengesId.setText("Inactive Games");
            gameFragInPlay.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            receivedRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            sentRequests.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF006E")));
            inactive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#B200FF")));
        }

    }

    /**
     * Reads from the private myPref file and returns null when the key was never stored. It uses
     * getContext(), so the fragment must be attached, as it is in onStart.
     */
    public String getThePref(String key){
        SharedPreferences preferences =getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String theReturnedPref = preferences.getString(key, null);
        return theReturnedPref;
    }


    /**
     * Parses a card's JSON tag and opens the screen for its view: the opponent's profile for sent
     * or received, the board for inplay, or a result screen for inactive. Any parse failure or
     * missing key is swallowed, and the click then does nothing.
     */
    public class clickListenCompete implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            System.out.println("the tagg::" + tag);
            try {
                JSONObject object = new JSONObject(tag);


                // getString throws when a key is absent, so every key written in getGamesList must
                // be present; null values there arrive as the text null.
                String returnStatus = object.getString("returnStatus");
                String opponent = object.getString("opponent");
                String challenger= object.getString("challenger");
                String challenged= object.getString("challenged");
                String gameId = object.getString("GameId");
                String innerName = object.getString("innerName");
                String unique = object.getString("unique");
                String actualStat = object.getString("actualStat");
                String opReturn = object.getString("opReturn");

                //below executes for both sent and received
                if (returnStatus.equalsIgnoreCase("sent") || returnStatus.equalsIgnoreCase("received")) {
                    // userProfile receives the opponent's user id and username.
                    Intent intent = new Intent(getActivity(), userProfile.class);
                    intent.putExtra("xtraId", opponent);
                    intent.putExtra("xtraUsername", opReturn);
                    startActivity(intent);
                }
                else if (returnStatus.equalsIgnoreCase("inplay")) {
                    // onlineBoard receives the whole tag as one string.
                    Intent intent = new Intent(getActivity(), onlineBoard.class);
                    intent.putExtra("xtra", tag);
                    startActivity(intent);
                }
                else if (returnStatus.equalsIgnoreCase("inactive")) {
                    // actualStat is the raw Status. If it equals logedInAs the user won; if it
                    // equals the opponent's username it is a loss. Any other value, such as a
                    // status word, opens nothing. For example, Status u2 with logedInAs u1 and
                    // opReturn u2 opens youLostOnline.
                    if (actualStat.equalsIgnoreCase(logedInAs)) {
                        //win screen
                        Intent intent = new Intent(getActivity(), YouWonOnline.class);
                        // Both result screens receive the same seven extras.
                        intent.putExtra("xtraGameId", gameId);
                        intent.putExtra("user1", challenger);
                        intent.putExtra("user2", challenged);
                        intent.putExtra("opponentUserId", opponent);
                        intent.putExtra("prefUserId", prefUserId);
                        intent.putExtra("unique", unique);
                        intent.putExtra("compete", innerName);
                        startActivity(intent);
                    }
                    else if (actualStat.equalsIgnoreCase(opReturn)) {
                        //lost
                        Intent intent = new Intent(getActivity(), youLostOnline.class);
                        intent.putExtra("xtraGameId", gameId);
                        intent.putExtra("user1", challenger);
                        intent.putExtra("user2", challenged);
                        intent.putExtra("opponentUserId", opponent);
                        intent.putExtra("prefUserId", prefUserId);
                        intent.putExtra("unique", unique);
                        intent.putExtra("compete", innerName);
                        startActivity(intent);
                    }
                }



            } catch (Exception e) {
            }

        }
    }

}
