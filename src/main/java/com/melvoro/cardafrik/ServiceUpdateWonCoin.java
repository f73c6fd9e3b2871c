/*
 * Credits pending winnings to the player's online coin total in the background. onHandleIntent
 * loads the user id and username from preferences and the pending amount from offlineDbManager,
 * then update starts updateOfflineCoin. That task rereads the pending amount, fetches
 * Users/<id>/Coins once from Firebase and writes back the total plus twice the pending amount. The
 * local pending amount is set to zero only after that write succeeds, and a cancelled read
 * restarts update while the shared tries count stays below 3.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class ServiceUpdateWonCoin extends IntentService {
	String prefUserId, logedInAs;
	/**
	 * wonCoin and tries are shared by the service and its task; tries is kept across update calls,
	 * so the read is attempted at most three times per service instance.
	 */
	int wonCoin, tries;

	public ServiceUpdateWonCoin() {
		super("ServiceUpdateWonCoin");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		prefUserId = getThePref("prefUserId");

		SharedPreferences sharedPref = getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		logedInAs = sharedPref.getString("prefUsername", null);
		wonCoin = new offlineDbManager(this, null, null, 1)
				.pendinWonAmount(logedInAs);

		update();

	}

	public void update() {
		updateOfflineCoin task = new updateOfflineCoin();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // AsyncTask.THREAD_POOL_EXECUTOR
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	public String getThePref(String what) {
		SharedPreferences sharedPref = getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		return sharedPref.getString(what, null);
	}
	
	/**
	 * Writes 0 as the logged-in user's pending winnings, so a later run does not credit the same
	 * amount again.
	 */
	public void makeCoinZero(){
		new offlineDbManager(ServiceUpdateWonCoin.this, null, null, 1)
		.updatpendinWonAmount(logedInAs, 0);
	}

	public class updateOfflineCoin extends AsyncTask<String, Void, String> {

		String status;

		/**
		 * The Firebase listener answers asynchronously, so this method returns "inprogress" before
		 * the coin update happens; status is assigned nowhere else.
		 */
		@Override
		protected String doInBackground(String... params) {

			offlineDbManager offlineDbManager = new offlineDbManager(
					ServiceUpdateWonCoin.this, null, null, 1);
			wonCoin = offlineDbManager.pendinWonAmount(logedInAs);
			String stringWonCoin = Integer.toString(wonCoin);

			status = "inprogress";

			try {
				final String pathToUser = "Users/" + prefUserId + "/";
				System.out.println("retStake::" + wonCoin);

				DatabaseReference myRef = FirebaseDatabase.getInstance()
						.getReference("Users/" + prefUserId + "/Coins");
				myRef.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
						try {
							System.out.println("retStake::dataSnapshot::"
									+ dataSnapshot);
							String existingCoin = dataSnapshot.getValue()
									.toString();
							int intExistingCoin = Integer
									.parseInt(existingCoin);
							// With 30 coins online and 10 pending, 30 + 10 * 2 = 50 is written as
							// the string "50".
							int newCoin = intExistingCoin + (wonCoin * 2);
							final String stringNewCoin = String.valueOf(newCoin);

							Map<String, Object> coinUpdateMap = new HashMap<>();
							coinUpdateMap.put(pathToUser + "Coins",
									stringNewCoin);
							FirebaseDatabase
									.getInstance()
									.getReference()
									.updateChildren(coinUpdateMap)
									.addOnCompleteListener(
											new OnCompleteListener<Void>() {
												@Override
												public void onComplete(
														@NonNull Task<Void> updateOnlineUserCoinTask) {
													
													// the pending amount stays for the next try when the coins were not written
													if (updateOnlineUserCoinTask.isSuccessful())
														makeCoinZero();

													
												}
											});

						} catch (Exception e) {
							System.out
									.println("Activity ServiceUpdateWonCoin:dataSnapshot:Exception:"
											+ e);
						}

					}

					@Override
					public void onCancelled(@NonNull DatabaseError databaseError) {
						System.out
								.println("Activity ServiceUpdateWonCoin:dataSnapshot:Exception:NonNull"
										+ databaseError);
										if (++tries < 3) // a few tries, not an endless loop
											update();

					}
				});

			} catch (Exception e) {
				System.out
						.println("Activity ServiceUpdateWonCoin: " + e);
			}

			System.out.println("Activity ServiceUpdateWonCoin:END STATUS::"
					+ status);
			return status;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

}
