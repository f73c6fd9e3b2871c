/*
 * Lets a user confirm an e-mail code: the screen reads the username and the page that opened it
 * from its launch extras, and verifyClicked hands the username and typed code to verifyAsync,
 * which sends them as query parameters in an HTTPS GET and reads the first line of the reply.
 * Input is locked while the request runs and unlocked in onPostExecute. That method then shows a
 * failure message or the reply text, or, on "confirmed", closes this screen and opens the next one
 * chosen by the originating page. The skip button opens the profile image screen without
 * verifying.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class verifyMail extends crashRepoting {
    EditText verfyEdt;
    ProgressBar pbar;
    Button verifyButton;
    Button skipButton;
    String xtraUser;
    String xtraFromPage;
    /**
     * Names a file in app-private storage; reuseLoadTopBar uses the image in that file as the
     * action bar icon when the file exists.
     */
    String logedInAs = "demoplayer";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mail);

        //GETTING the extras (the username and the page that opened this screen)

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the launching intent carries no extras, so this screen must
        // be started with xtraUsername and xtraFromPage set.
        xtraUser = extras.getString("xtraUsername");

        // xtraFromPage is compared with equals after a confirmed reply, so it must not be null by
        // then.
        xtraFromPage = extras.getString("xtraFromPage");
        System.out.println("xtraFromPage"+xtraFromPage+"  xtraUser "+xtraUser);

        verfyEdt = (EditText) findViewById(R.id.verifyEditTextId);
        pbar = (ProgressBar) findViewById(R.id.progressBarVerificationId);
        // The progress bar stays hidden until onPreExecute shows it for a running request.
        pbar.setVisibility(View.INVISIBLE);
        verifyButton = (Button) findViewById(R.id.verifyButtonId);
        skipButton = (Button) findViewById(R.id.skipButtonId);

        reuseLoadTopBar("Verify E-mail Address");
    }


    //THIS FUNCTION LOAD THE ACTION/TOP/NAV BAR WITH THE PARAMETER (I.E THE TITLE)

    public void reuseLoadTopBar(String title) {

        ActionBar actionBar = getSupportActionBar();
        // OR-ing into the existing display options turns on the custom-view flag without clearing
        // flags already set.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() |
                ActionBar.DISPLAY_SHOW_CUSTOM);//turns on display of a custom view
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin = 20;


        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileInput reads from in reuseLoadImageBitmap, so the check and the load refer
        // to the same file.
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = getResources();
            Bitmap bitmap = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            actionBar.setHomeAsUpIndicator(new BitmapDrawable(res, bitmap));
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);

        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    //FUNCTION THAT LOAD DEVICE SAVED IMAGE INTO THE PROFILE IMAGE
    public Bitmap reuseLoadImageBitmap(Context context, String imageName) {
        // Returns null when the file cannot be opened or read; BitmapFactory.decodeStream also
        // returns null for data it cannot decode, so callers get null in both cases.
        Bitmap bitmap = null;

        try {
            FileInputStream fileInputStream = context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }

        return bitmap;
    }

    //HELPS CHECK IF THERE IS INTERNET CONNECTION
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active; a true result only says a
        // connection is up, so doInBackground can still fail and return null.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //this is where the background asynctask starts which is the verifyAsync

    public void verifyClicked(View view) {
        if (isNetworkAvailable()) {
            String theCode = verfyEdt.getText().toString();
            verifyAsync verifyTask = new verifyAsync();
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor; the thread pool lets this request start without waiting behind other
            // tasks. Arguments go in the order username then code, matching params[0] and
            // params[1].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,xtraUser, theCode);
            }
            else{
                verifyTask.execute(xtraUser, theCode);
            }
        } else {
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }
    }

    public void skipClicked(View view) {
        Intent skipIntent = new Intent(this, userProfileImageView.class);
        // Here firstTime is passed as a String, while the confirmed path in onPostExecute passes a
        // boolean, so a reader of that extra receives different types depending on the path.
        skipIntent.putExtra("firstTime", "firstTime");
        startActivity(skipIntent);
    }


    public class verifyAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            // Locking the field and both buttons keeps a second request or a skip from starting
            // while this one runs; onPostExecute undoes all four changes whatever the result.
            verfyEdt.setFocusableInTouchMode(false);
            verifyButton.setClickable(false);
            skipButton.setClickable(false);
            pbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String firstUser = params[0];
            String thecod = params[1];

            String result = null;
            try {
                // URL-encoding keeps spaces and symbols from breaking the query, for example "a
                // b&c" becomes "a+b%26c".
                String newfirstUser = URLEncoder.encode(firstUser, "UTF-8");
                // convert bad url symbols which the url cant handle

                String link= "https://www.cardgame.example/app/androidphp/verification.php" + "?user=" + newfirstUser;
                String finalLink = link+ "&theCode=" + URLEncoder.encode(thecod, "UTF-8");
                URL url = new URL(finalLink);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStreamReader iS = new InputStreamReader(con.getInputStream());
                BufferedReader bR = new BufferedReader(iS);
                // Only the first line of the body is read, and it is null when the body is empty.
                // Any exception, including an error status for which getInputStream throws, lands
                // in the catch and leaves result null.
                result = bR.readLine();
                bR.close();
                con.disconnect();
            }
            catch(Exception e){
                System.out.println("verify>>>"+e);
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {

            verfyEdt.setFocusableInTouchMode(true);
            verifyButton.setClickable(true);
            skipButton.setClickable(true);
            pbar.setVisibility(View.INVISIBLE);
            // no response when the request failed
            if (result == null) {
                makeToast("Verification failed, please try again");
                return;
            }
            // Trimming drops surrounding whitespace and line breaks so a reply such as
            // "confirmed\n" still matches.
            String resutls=result.trim();
            if(resutls.equals("confirmed")) {

                // "first" sends the user on to pick a profile image; any other page value goes to
                // the competition list.
                if (xtraFromPage.equals("first")) {
                    Intent nextScreen = new Intent(verifyMail.this, userProfileImageView.class);
                    nextScreen.putExtra("firstTime", true);
                    // finish removes this screen from the back stack so back does not return to
                    // the verification form; startActivity still works on the finishing activity.
                    verifyMail.this.finish();
                    startActivity(nextScreen);
                } else {
                    Intent nextScreen = new Intent(verifyMail.this, newCompetitionList.class);
                    verifyMail.this.finish();
                    startActivity(nextScreen);
                }
            }
            else{
                // Any other reply is shown as-is, so the server's own message is what the user
                // reads.
                makeToast(resutls);
            }
        }
        public void makeToast(String s){
            Toast tos= Toast.makeText(verifyMail.this, s, Toast.LENGTH_LONG);
            tos.show();
        }
    }

}
