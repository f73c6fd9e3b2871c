/*
 * Lets the signed-in user send a message to the admins, and offers buttons that open the studio's
 * social pages. onCreate shows the Firebase Auth user's email. Sending writes the message, user id
 * and email as three children of one new node under message_to_admin/<logedInAs>/ in a single
 * multi-path update, then opens the user profile screen. Each social button opens a web address
 * with an ACTION_VIEW intent, and the WhatsApp one first checks that its app is installed.
 */
package com.melvoro.cardafrik;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ContactUs extends crashRepoting {

    EditText NOtiEditText;

    TextView editmailOrPhone;
    TextView editTextMail;
    ProgressBar progressB;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        editTextMail = (EditText) findViewById(R.id.editTextMail);
        progressB = (ProgressBar) findViewById(R.id.pbcontactUs);
        editmailOrPhone = (TextView) findViewById(R.id.editmailOrPhone);

        progressB.setVisibility(ProgressBar.INVISIBLE);
        getSupportActionBar().setTitle("Contact Us");
        FirebaseAuth mauth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen expects the user to be signed
        // in already.
        userEmail = mauth.getCurrentUser().getEmail();
        editmailOrPhone.setText(userEmail);
    }

    public void sendToAdminClicked(View v){
        String userTexted = editTextMail.getText().toString();

        updateFireBase(userTexted);
    }

    private void updateFireBase(String messageFromUser) {
        progressB.setVisibility(ProgressBar.VISIBLE);

        Random r = new Random();
        // nextInt(10000) yields a number from 0 to 9999 inclusive.
        int randomNo = r.nextInt(10000);

        String randomNoAsString = Integer.toString(randomNo);
        // The node key joins the random number, the username and the current time in milliseconds;
        // for example 42, user and 5000 give 42user5000, which makes two sends from the same user
        // unlikely to share a key.
        String uniqueID = randomNoAsString + logedInAs + System.currentTimeMillis();

        String path;
        Map<String,Object> map = new HashMap<>();

        // The path ends in a slash so that each field name appended below becomes a child of the
        // same message node.
        path = "message_to_admin" + "/" + logedInAs + "/" + uniqueID + "/";



        DatabaseReference myDatabaseRef = FirebaseDatabase.getInstance().getReference();

        // With slash-separated keys, updateChildren writes all three fields together in one atomic
        // update, so a reader never sees a partly written message.
        map.put(path + "message", messageFromUser);
        map.put(path + "userId", prefUserId);
        map.put(path + "Email", userEmail);

        myDatabaseRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs once the write task completes; it hides the spinner, confirms with a toast
                // and opens the profile screen, passing the username and id as extras.
                progressB.setVisibility(ProgressBar.INVISIBLE);
                Toast.makeText(ContactUs.this, "Sent! ", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(ContactUs.this, userProfile.class);
                intent.putExtra("xtraUsername", logedInAs);
                intent.putExtra("xtraId", prefUserId);
                startActivity(intent);
            }
        });
    }

    public void openTwitter(View v){
        Intent intentTwitter = new Intent(Intent.ACTION_VIEW);
        intentTwitter.setData(Uri.parse("http://twitter.com/example_studio"));
        startActivity(intentTwitter);
    }

    public void openFb(View v){
        Intent intentFb = new Intent(Intent.ACTION_VIEW);
        intentFb.setData(Uri.parse("http://www.facebook.com/example_studio"));
        startActivity(intentFb);
    }

    public void openInsta(View v){
        Intent intentTwitter = new Intent(Intent.ACTION_VIEW);
        intentTwitter.setData(Uri.parse("https://www.instagram.com/example_studio/"));
        startActivity(intentTwitter);
    }

    public void openWhatsapp(View v){
        String toNumber = "+15555550100";
        String msg = "https://api.whatsapp.com/send?phone=" + toNumber;
        PackageManager pm=getPackageManager();
        try {
            // Throws if WhatsApp is not installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            // The phone number travels inside the web link, so the intent can open it without a
            // WhatsApp-specific API.
            Intent intent =new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(msg));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the package lookup fails, in which case no intent is started.
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    public void openGmail(View v){

    }

}
