/*
 * Splash screen that waits two seconds, makes sure the "myPref" preferences hold their defaults,
 * and then opens MainActivity. firstrun runs before theFade in the same callback, and commit
 * writes synchronously, so the defaults are stored before the next activity starts. Defaults are
 * written when the preference file is missing, or when it exists but has no prefSound value.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

public class WhotAfrk extends Activity {
	String prefSound, prefMessage, prefHeadlines, prefTime, newsLoop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opening_page);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				firstrun();
				theFade();
			}
		}, 2000);
	}


		/**
		 * Starts MainActivity without finishing this activity.
		 */
		public void theFade(){
			Intent home = new Intent(this, MainActivity.class);
			this.startActivity(home);
        }
		public void firstrun(){
			
		File prefCheck = new File(getApplicationInfo().dataDir + "/shared_prefs/myPref.xml");
		if (prefCheck.exists()) {
			SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
			  prefMessage = sharedPref.getString("prefMessage", null);
			  prefSound = sharedPref.getString("prefSound", null);
			  prefHeadlines = sharedPref.getString("prefHeadline", null);
			  prefTime = sharedPref.getString("prefTime", null);
			  prefTime = sharedPref.getString("prefSetTime", null);
			  newsLoop = sharedPref.getString("newsLoop", null);
			  
			  // An existing file without prefSound gets the same seven core defaults, but not the
			  // five extra flags that are written for a missing file.
			  if (prefSound == null) { 
				  System.out.println("FIRST RUN prefSound==null");
					 try {
							SharedPreferences.Editor myCardAfrik = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
								myCardAfrik.putString("prefMessage", "ON");
								myCardAfrik.putString("prefSound", "ON");
								myCardAfrik.putString("prefHeadline", "ON");
								myCardAfrik.putString("prefTime", "3");
								myCardAfrik.putString("tempTime", "60");
								// "1" is the spinner index of "3 minutes" in Settings
								myCardAfrik.putString("prefSetTime", "1");
								myCardAfrik.putString("newsLoop", "0");
								myCardAfrik.commit();
						}catch (Exception e) { System.out.println(" Dev : the result of the pref cardAfrik" + e); }
				}else { 
					System.out.println("FIRST RUN prefSound==NOT null");
				}
		} else {
			System.out.println("FIRST RUN prefSound==file does not exist");
			SharedPreferences.Editor myCardAfrik = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
				myCardAfrik.putString("prefMessage", "ON");
				myCardAfrik.putString("prefSound", "ON");
				myCardAfrik.putString("prefHeadline", "ON");
				myCardAfrik.putString("prefTime", "3");
				myCardAfrik.putString("tempTime", "60");
				myCardAfrik.putString("prefSetTime", "1");
				myCardAfrik.putString("newsLoop", "0");
				// These five flags are seeded only when the file did not exist at all.
				myCardAfrik.putString("prefOnlineUsersFirst", "ON");
				myCardAfrik.putString("prefToPlayWithUserInProfile", "ON");
				myCardAfrik.putString("prefToMessageUser", "ON");
				myCardAfrik.putString("prefUserProfileFIrst", "ON");
				myCardAfrik.putString("prefTimeStakeFIrst", "ON");
				myCardAfrik.commit();
		}
	}
}
