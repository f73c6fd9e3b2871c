/*
 * Contact form for users who are not logged in, plus links to social pages. sendToAdminClicked
 * reads the message and a mail or phone contact, then updateFireBase writes them under
 * message_to_admin, keyed by the contact. On success it returns to MainActivity. logedInAs and
 * prefUserId are inherited fields.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class contactUsOffline extends crashRepoting {

    TextView editTextMail;
    EditText NOtiEditTex;
    String userEmail;
    EditText editmailOrPhone;
    ProgressBar progressB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_offline);

        // Sets the inherited logedInAs to a fixed name, since no login is assumed on this screen.
        logedInAs = "unregisteredUser";
        // The message body is taken from this field and the contact from editcontact below.
        editTextMail  = (EditText)findViewById(R.id.editTextMail);
        progressB   = (ProgressBar)findViewById(R.id.pbcontactUs);
        editmailOrPhone = (EditText)(findViewById(R.id.editcontact));

        progressB.setVisibility(View.INVISIBLE);

        getSupportActionBar().setTitle("Contact Us");

    }

    public void sendToAdminClicked(View view) {
        
        String mailMsg = editTextMail.getText().toString();
        String contact = editmailOrPhone.getText().toString();
        updateFireBase(mailMsg,contact);
    }
    private  void updateFireBase(String mailMsg, String contact){

        progressB.setVisibility(View.VISIBLE);

        int r = 0, high = 10000;
        Random rand = new Random();
        r = rand.nextInt(high);

        // The database takes no '.', '#', '$', '[' or ']' in a key, so a mail address is keyed with commas.
        String contactKey = contact.replaceAll("[.#$\\[\\]]", ",");
        String uniqueID =  Integer.toString(r) + contactKey +System.currentTimeMillis() ;

        String path =  "message_to_admin/" + contactKey + "/" + uniqueID + "/";
        System.out.println("path::" + path);
        DatabaseReference mDatabaseB = FirebaseDatabase.getInstance().getReference();

        Map map = new HashMap();
                map.put(path + "message", mailMsg);
        // When prefUserId is null, no userId entry is stored, because a null value in an update
        // means removal.
        map.put(path + "userId", prefUserId);
        map.put(path + "Email", contact);


        mDatabaseB.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The spinner is hidden on both outcomes before the branch.
                progressB.setVisibility(View.INVISIBLE);
                if (!task.isSuccessful()) {
                    Toast.makeText(contactUsOffline.this, "message not sent ! ", Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(contactUsOffline.this, "message sent ! ", Toast.LENGTH_LONG).show();
                Toast.makeText(contactUsOffline.this, "Thanks ! ", Toast.LENGTH_LONG).show();

                // Only a successful write leads back to MainActivity; on failure the form stays
                // open for another try.
                Intent k = new Intent(contactUsOffline.this, MainActivity.class);
                startActivity(k);





            }
        });

    }

    public void openTwitter(View view) {
        // ACTION_VIEW hands the link to any app that can open it; with no such app, startActivity
        // throws ActivityNotFoundException.
        Intent t = new Intent(Intent.ACTION_VIEW);
        t.setData(Uri.parse("http://twitter.com/examplestudio"));
        startActivity(t);

    }

    public void openFb(View view) {
        Intent f = new Intent(Intent.ACTION_VIEW);
        f.setData(Uri.parse("http://www.facebook.com/examplestudio"));
        startActivity(f);
    }

    public void openInsta(View view) {
        Intent f = new Intent(Intent.ACTION_VIEW);
        f.setData(Uri.parse("https://www.instagram.com/examplestudio/"));
        startActivity(f);
    }
    public void openGmail(View view) {
    }

    public void openWhatsapp(View view) {

        String contact ="+2340000000000";// use country code with your phone number
        String url = "https://api.whatsapp.com/send?phone=" + contact ;
        try {
            PackageManager pm = this.getPackageManager();
            // Serves only as a presence check: it throws NameNotFoundException when WhatsApp is
            // not installed, and the link is then not opened.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

}
