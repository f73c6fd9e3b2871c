/*
 * Lets the signed-in user change their password on a remote service. onCreate reads the username
 * stored under "prefUsername" and sets up the action bar, using a locally saved image named after
 * that user as the home icon when one exists. The changeNow click handler reads the three password
 * fields and, when the new and confirmation entries match, starts changePassAsyns. That task posts
 * the request off the main thread, then reads the server's JSON reply back on the main thread. The
 * progress bar is shown when the task starts and hidden when it ends.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class changePassword extends crashRepoting {
    String logedInAs;
    EditText presentPass, newPass, comfirmPass;
    String presentString,newString,comfirmString;
    ProgressBar pBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        pBar = (ProgressBar) findViewById(R.id.changePassProgress);
        pBar.setVisibility(View.INVISIBLE);

        try {
            // getString returns null when no username was ever stored, so logedInAs can be null
            // even though the catch never runs.
            SharedPreferences prefss = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            logedInAs = prefss.getString("prefUsername", null);
            
        }catch (Exception e){
            Intent loginIntent = new Intent(changePassword.this,LogIn.class);
            startActivity(loginIntent);
        }

        reuseLoadTopBar("Change Password");
    }

    public void reuseLoadTopBar(String theHeader) {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        lp.leftMargin = 20;
        //check if user image is saved in local device, if it is, change the icon
        File file = getApplicationContext().getFileStreamPath(logedInAs);
        if (file.exists()) {
            Resources res = getResources();
            Bitmap yourimage = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            BitmapDrawable icon = new BitmapDrawable(res, yourimage);
            ab.setHomeAsUpIndicator(icon);

        } else {
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        //make action background dull red and put title
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(theHeader);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any failure to open or read the file is logged and gives null, and decodeStream also returns
     * null for data it cannot decode as an image.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String sourceFileName) {
        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(sourceFileName);
            b = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return b;
    }

    public void changeNow(View view){
        presentPass = (EditText) findViewById(R.id.editTextPresentPass);
        newPass = (EditText) findViewById(R.id.newPassId);
        comfirmPass = (EditText) findViewById(R.id.ComfirmPass);
        presentString = presentPass.getText().toString();
        newString = newPass.getText().toString();
        comfirmString =comfirmPass.getText().toString();
        // When the new and confirmation entries differ, nothing happens and no message is shown.
        if(newString.equals(comfirmString)){

            changePassAsyns changeTask = new changePassAsyns();
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor, so the thread pool is named explicitly; executeOnExecutor does not exist
            // on older versions, which therefore use execute.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                changeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,presentString,newString);
            }
            else{
                changeTask.execute(presentString,newString);
            }
        }

    }

    /**
     * Takes the present and new passwords as its two parameters and returns the first line of the
     * server's reply, or null when the request fails.
     */
    public class changePassAsyns extends AsyncTask<String,Void,String> {
        String resultString;
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... str) {
            resultString = null;

            String present = str[0];
            String newP = str[1];

            try {

                String link = "https://www.passwordservice.example/app/androidphp/passwordChange.php";

                // the passwords go in the POST body, not in the URL
                String body = URLEncoder.encode("present", "UTF-8") + "=" + URLEncoder.encode(present, "UTF-8");
                // Each name and value is URL-encoded, so an & or = inside a password cannot split
                // a field: present "a b", newP "x&y" and user "u" give
                // present=a+b&newP=x%26y&username=u.
                body += "&" + URLEncoder.encode("newP", "UTF-8") + "=" + URLEncoder.encode(newP, "UTF-8");
                body += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(logedInAs, "UTF-8");

                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream outputstream = urlConnection.getOutputStream();
                outputstream.write(body.getBytes("UTF-8"));
                outputstream.close();

                // getInputStream sends the request and waits for the reply; an HTTP error status
                // makes it throw, which lands in the catch and leaves the result null.
                InputStream inputstream = urlConnection.getInputStream();
                InputStreamReader inputstreamreader = new InputStreamReader(inputstream);


                BufferedReader bufferedreader = new BufferedReader(inputstreamreader);

                // Only one line is read, so the server must send its whole JSON object on a single
                // line.
                resultString = bufferedreader.readLine();


            } catch (Exception e) {
                System.out.println("Change Pass  ASYNC ERROR" + e);

            }
            return resultString;
        }
        @Override
        protected void onPostExecute(String result) {
            pBar.setVisibility(View.INVISIBLE);
            JSONObject jobj = null;
            try {
                // A null result, or a line that is not a JSON object with a query_result string,
                // throws here; the catch only prints it, so the user sees nothing except the
                // progress bar going away.
                jobj = new JSONObject(result);
                String queryResult = jobj.getString("query_result");

                // Only the exact value "changed" counts as success; any other value is shown to
                // the user unchanged, so the server text serves as the error message.
                if (queryResult.equals("changed")) {
                    Toast.makeText(changePassword.this, "Password successfully changed", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(changePassword.this, MainActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(changePassword.this, queryResult, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                System.out.println("EXCPTION changePassword:" + e);
            }
        }
    }
}
