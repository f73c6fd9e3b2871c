/*
 * Shows a fixed page of game rules and sets up the action bar for the player saved on the device.
 * onCreate reads the username from the "myPref" preferences and passes it to reuseLoadTopBar. That
 * method uses a privately stored image named after the user as the up indicator when such a file
 * exists, and the bundled small icon otherwise. reuseLoadImageBitmap reads and decodes that file.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.FileInputStream;

public class howToPlay extends crashRepoting {

    /**
     * Username read from preferences in onCreate; reuseLoadTopBar replaces null with
     * "guest_player" so the file lookup always has a name.
     */
    String logedInAs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how);

        // The whole rules text goes into this single TextView.
        TextView text= (TextView) findViewById(R.id.textViewIdHowwToPlay);

        SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Null when no user has been saved on this device.
        logedInAs = pref.getString("prefUsername", null);
        // The raw preference value is passed as the title, so with no saved user the title is set
        // to null while the image lookup uses the guest name.
        reuseLoadTopBar(logedInAs);

        // The text is one string literal with tabs and line breaks; the numbered rules and card
        // effects are plain text, not separate views.
        text.setText( "\nHOW TO PLAY\n" +
                "You are to play any card that meets any of the following conditions.\n" +
                "1)\tAny card with the same symbol (suit) as the card “on board”( the " +
                "card left);\n" +
                "2)\tAny card with the same number as the card “on board”;\n" +
                "3)\tWHOT\n" +
                "When a Whot card is played, the player must name a " +
                "suit (symbol). The next card played must be a card of " +
                "the named suit or another Whot card.\n"+
                "If you cannot or do not wish to play a card at your " +
                "turn, you draw one card from the draw pile instead(Market); " +
                "having drawn a card, you are not allowed to play a " +
                "card on this turn.\n" +
                "If the draw pile runs out, all except the top card of " +
                "the play pile are shuffled to form a new draw pile, " +
                "and play continues.\n" +

                "Card Numbers and effects:\n" +
                "1 (HOLD ON) : The same player plays again\n" +
                "2 (PICK TWO) : The opponent must draw two cards from the stock(Market).\n" +
                "14 (GENERAL MARKET) : The opponent must draw one card from the stock(Market).\n" +
                " 20 (WHOT): The player that plays 20 can call for the shape that should be played next." +
                "\nTo play a card, touch the card you want to play from your cars.\n" +
                "To draw from the pile, touch the pile\n" +
                "To text an opponent while playing online, touch the opponent’s card pile, type your " +
                "desired text in the box that appears and click send.\n" +
                "Note: Star cards count double when scoring.\n" +
                "The play ends when a player wins by getting rid of all their cards. In a " +
                "case where time is up before either player could completely get rid of " +
                "all cards, the number on each card is added together and the player " +
                "with the least value after the addition is considered the winner.\n" +
                "Tips: Get rid of your Whot (20) and higher numbers once time is running " +
                "out.\n");
    }

    /**
     * The null check tests the field, not the parameter; the parameter is used only as the title
     * text.
     */
    public void reuseLoadTopBar(String user){

        if(logedInAs == null){
            logedInAs = "guest_player";
        }

        ActionBar ab = getSupportActionBar();

        // OR-ing with the current options adds the custom-view flag without clearing flags already
        // set.
        ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.leftMargin = 20;


        // The file lives in app-private storage under the bare username with no extension, which
        // matches the name imageDownloaderLoop.saveImage writes.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            Resources res = getResources();
            // Can return null if the file cannot be opened or decoded.
            Bitmap myBitmap = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            BitmapDrawable bd = new BitmapDrawable(res, myBitmap);
            ab.setHomeAsUpIndicator(bd);
        }
        else{
            // Falls back to the bundled small icon when no avatar file has been downloaded yet.
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(user);
        // Without this the indicator set above would not be shown.
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the private file by name and decodes it. Any exception is logged and swallowed, so the
     * caller gets null instead of an error.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String picName){
        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(picName);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return b;
    }
}
