/*
 * Opens the account-details screen: onCreate inflates activity_account_details and nothing more,
 * so the declared bitmap, progress bar, text fields and strings stay unassigned here.
 */
package com.melvoro.cardafrik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ProgressBar;

public class accountDetails extends AppCompatActivity {

    Bitmap bmp;
    ProgressBar progressB;
    EditText nijaEd,internationalEd;
    String accountDetail,logedInAs,amount,paid,competitionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
    }
}
