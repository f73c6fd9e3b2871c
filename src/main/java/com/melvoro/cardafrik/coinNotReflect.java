/*
 * Lets a user claim coins bought under an invoice. It reads the invoice record at
 * general/BoughtCoins/<invoice>, then checks that the stored email matches the typed one and that
 * the record's updated flag is "no". If both hold, addCoin adds the invoice amount to
 * Users/<prefUserId>/Coins, and reflectedCoin sets the flag to "yes". These two writes are
 * independent asynchronous updates, started one after the other. The activity moves to
 * MainActivity without waiting for either write to finish.
 */
package com.melvoro.cardafrik;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class coinNotReflect extends crashRepoting {

    EditText edtUsername;
    EditText edtPassword;
    ProgressBar progressBarLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_not_reflect);
        // The first field supplies the email; the second, edtPassword, is read as the invoice
        // number in FetchCoinClicked.
        edtUsername = (EditText) findViewById(R.id.editTextUsernameId);
        edtPassword = (EditText) findViewById(R.id.passtextId);
        progressBarLogin = (ProgressBar) findViewById(R.id.progressBarLogin);
        // The bar is hidden until a lookup starts, and every branch of the lookup callback hides
        // it again.
        progressBarLogin.setVisibility(View.INVISIBLE);


    }

    /**
     * Both inputs are trimmed so that surrounding spaces do not break the case-insensitive
     * comparisons in checkDbForCoin.
     */
    public void FetchCoinClicked(View view) {

        String email = edtUsername.getText().toString().trim();
        String invoicenumber = edtPassword.getText().toString().trim();

        progressBarLogin.setVisibility(View.VISIBLE);
        checkDbForCoin(email, invoicenumber);

    }

    public  void checkDbForCoin( String email, final String invoiceNumber ){

       // A single-value read, so the listener fires once with the invoice node; the invoice text
       // becomes the last path segment as typed.
       FirebaseDatabase.getInstance().getReference("general/BoughtCoins/"+invoiceNumber ).addListenerForSingleValueEvent(new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {
               try{
                   String invoice_number = dataSnapshot.getKey().toString();

                   System.out.println(" invoice number "+ invoice_number);

                   // For an invoice that does not exist, these children have no value, so
                   // getValue() returns null and toString() throws; that lands in the catch below.
                   String amount = dataSnapshot.child("amount").getValue().toString().trim();
                   String retEmail = dataSnapshot.child("email").getValue().toString().trim();
                   String updated = dataSnapshot.child("updated").getValue().toString().trim();

                   if(invoice_number.equalsIgnoreCase(invoiceNumber) && retEmail.equalsIgnoreCase(email)){
                       // Only "no", in any case, allows crediting; any other stored value counts
                       // as already used.
                       if(updated.equalsIgnoreCase("no")) {
                           // The amount must be a plain integer string: "25" gives 25, while
                           // "25.0" throws NumberFormatException into the catch before any coins
                           // are added.
                           int addedAmount = Integer.parseInt(amount);
                           // addBOughtCoin and reflectedCoin only start their database work and
                           // return at once.
                           addBOughtCoin(addedAmount);
                           // Mark the invoice as used
                           reflectedCoin(invoiceNumber);

                           System.out.println("data been change costum");

                           progressBarLogin.setVisibility(View.INVISIBLE);
                           Intent i = new Intent(coinNotReflect.this,MainActivity.class);
                           startActivity(i);
                       }

                       else{
                           Toast.makeText(coinNotReflect.this, "Invoice Already used ", Toast.LENGTH_LONG).show();
                           progressBarLogin.setVisibility(View.INVISIBLE);
                       }
                   }

                   else{
                       System.out.println("invoice_number: "+invoice_number+ "invoiceNumber: "+invoiceNumber +"retEmail:"+retEmail +" email:"+email  );
                       Toast.makeText(coinNotReflect.this, "Email and Invoice doesn't match", Toast.LENGTH_LONG).show();
                       progressBarLogin.setVisibility(View.INVISIBLE);
                   }

               }
               catch(Exception e){
                   // Any exception ends here, whether from a missing invoice, a missing child or a
                   // non-numeric amount, and shows the same message as an email mismatch.
                   System.out.println("Firebase costum" + e);

                   progressBarLogin.setVisibility(View.INVISIBLE);
                   Toast.makeText(coinNotReflect.this, "Email and Invoice doesn't match", Toast.LENGTH_LONG).show();
                   Toast.makeText(coinNotReflect.this, "Please contact us if problem persists", Toast.LENGTH_LONG).show();


               }
           }

           // If the read is cancelled nothing is shown, and the progress bar stays visible.
           @Override
           public void onCancelled(DatabaseError databaseError) {

           }
       });
    }



    public void addBOughtCoin(int a){
        addCoin(a);


    }


    /**
     * The update writes only the updated child, so amount and email are left as they are; the
     * toast reports the outcome of that write alone.
     */
    public void reflectedCoin(final String idd){
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference updateReference = database.getReference();
        Map map1 = new HashMap();
        map1.put("general/BoughtCoins/"+ idd + "/updated", "yes");
        updateReference.updateChildren(map1).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    Toast.makeText(coinNotReflect.this, "Coin Updated", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(coinNotReflect.this, "Failed! An error occured ", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void addCoin(final int AddedAmount){

        // Loads the stored user id into the inherited prefUserId field; without it, no coins are
        // credited.
        prefUserId = this.getThePref("prefUserId");

        if(prefUserId != null){
            final String pathToLogedInAs = "Users/" + prefUserId + "/";
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference updateReference = database.getReference();
            // dbc reads the user node, while updateReference (the root) takes the multi-path
            // write.
            final DatabaseReference dbc = database.getReference("Users/" + prefUserId);

            dbc.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Coins is stored as a string and must exist and hold an integer. For example,
                    // "40" plus an amount of 25 is written back as "65".
                    String co = dataSnapshot.child("Coins").getValue().toString();
                    Map mp = new HashMap();
                    System.out.println("newstake::" + AddedAmount);
                    int newstake = Integer.parseInt(co) + AddedAmount;
                    System.out.println("newstake: newCoinCount:" + newstake);
                    mp.put(pathToLogedInAs+"Coins", String.valueOf(newstake));


                    // The outcome of the coin write is not reported to the user.
                    updateReference.updateChildren(mp).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });


    }
        else{
        Toast.makeText(coinNotReflect.this, "You have to Login", Toast.LENGTH_LONG).show();
    }
    }





}
