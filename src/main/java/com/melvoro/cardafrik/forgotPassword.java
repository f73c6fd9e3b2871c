/*
 * Password-reset screen built on crashRepoting, so it also gets the crash reporter, the
 * notification loop and the options menu. forGotPg reads the email field, asks Firebase Auth to
 * send a reset email, and shows a progress bar while waiting. On failure it shows the error in a
 * toast; on success it shows a dialog whose Ok button opens LogIn with the email in the "email"
 * extra. reuseLoadImageBitmap separately decodes an image file from the app's private storage.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.FileInputStream;

public class forgotPassword extends crashRepoting{
    EditText editUserForgot;
    TextView tvForgot;
    FirebaseAuth mAuth;
    String userEmail;
    ProgressBar forgotPb;
    String logedInAs = "sampleuser";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout that super.onCreate set, so the findViewById calls below must come
        // after this line.
        setContentView(R.layout.activity_forgot_password);
        mAuth = FirebaseAuth.getInstance();

        //set text view sent to be invisible
        tvForgot = findViewById(R.id.passSent);
        forgotPb = findViewById(R.id.progressBarForgot);
        tvForgot.setVisibility(View.INVISIBLE);
        forgotPb.setVisibility(View.INVISIBLE);
        reuseLoadTopBar("Forgot Password");
    }


    /**
     * Opens fileInLocStorage by name in the app's private files directory and decodes it. Returns
     * null if the file is missing or is not a decodable image.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String fileInLocStorage) {
        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(fileInLocStorage);
            b = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return b;
    }






    public void forGotPg(View view){
        editUserForgot = (EditText)findViewById(R.id.userEditForget);
        // The field, not a local, holds the email, so the callback below reads whatever was typed
        // on the latest press.
        userEmail = editUserForgot.getText().toString();
        // With empty input no request is sent and the bar stays hidden.
        if (!TextUtils.isEmpty(userEmail)){
            forgotPb.setVisibility(View.VISIBLE);
            // The completion listener runs on the main thread, so it can touch views directly.
            mAuth.sendPasswordResetEmail(userEmail)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // This runs on both success and failure: a failure shows its error,
                            // a success the "check your Email" dialog.
                            forgotPb.setVisibility(View.INVISIBLE);
                            if (!task.isSuccessful()) {
                                // On failure getException() carries the cause, and its message
                                // follows "Reset failed." with no space between them.
                                Toast.makeText(forgotPassword.this, "Reset failed." + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            final Dialog msgDiag = new Dialog(forgotPassword.this);
                            msgDiag.setContentView(R.layout.custom_message_view);

                            TextView msgTxtV = (TextView) msgDiag.findViewById(R.id.customMessageId);

                            // userEmail is read at completion time, so a second press before this
                            // runs makes the dialog show the newer address.
                            msgTxtV.setText("Please check your Email "+userEmail+" to reset your password ");

                            final Button seenButton = (Button) msgDiag.findViewById(R.id.seenButtonId);

                            seenButton.setText("Ok");
                            msgDiag.show();

                            seenButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    msgDiag.dismiss();
                                    Intent intent = new Intent(forgotPassword.this, LogIn.class);
                                    intent.putExtra("email", userEmail);
                                    // finish() removes this screen from the back stack; the
                                    // startActivity call after it still opens LogIn.
                                    finish();
                                    startActivity(intent);
                                }
                            });


                        }
                    });

        }
    }




    public  void reuseLoadTopBar(String title){

    }
}
