/*
 * Shows and edits game preferences kept in the private "myPref" SharedPreferences file. onCreate
 * reads the stored toggle states and spinner index, seeding defaults when the sound key is absent,
 * then wires the toggles and the time spinner so each change is committed straight back to that
 * file. The spinner's position is stored as "prefSetTime" for setSpinnerTime to restore later,
 * while its label becomes a minute count under "prefTime". reuseLoadTopBar runs last because it
 * needs logedInAs, which only the preference load sets.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Settings extends crashRepoting{
ToggleButton soundTb, headlineTb, messageTb;
Spinner spinTime;
Button change_pass;
String logedInAs;
/**
 * Raw preference strings; a toggle is treated as on only when its value is exactly "ON".
 */
String prefSound, prefMessage, prefHeadlines,prefSetTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		soundTb = (ToggleButton)findViewById(R.id.soundToggleButtonId);
		headlineTb = (ToggleButton)findViewById(R.id.newsToggleButtonId);
		messageTb = (ToggleButton)findViewById(R.id.messageToggleButtonIf);
		spinTime = (Spinner)findViewById(R.id.spinnerId);
		change_pass = (Button)findViewById(R.id.change_pass);
		((View) headlineTb.getParent()).setVisibility(View.GONE);
		((View) messageTb.getParent()).setVisibility(View.GONE);
		change_pass.setVisibility(View.GONE);
		
		System.out.println("setSpinnerTime gate 6 ");
		 
		// The presence of the backing XML file decides whether any preferences were ever written.
		// Without it, nothing is loaded, the spinner shows its default and the user is shown as
		// "guestplayer".
		File prefCheck = new File(getApplicationInfo().dataDir + "/shared_prefs/myPref.xml");
		if (prefCheck.exists()) {
			 try { 
				 System.out.println("setSpinnerTime gate 0 ");
				 SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
				  prefMessage = sharedPref.getString("prefMessage", null);
				  prefSound = sharedPref.getString("prefSound", null);
				  prefHeadlines = sharedPref.getString("prefHeadline", null);
				  prefSetTime = sharedPref.getString("prefSetTime", null);
				  logedInAs = sharedPref.getString("prefUsername", null);
				  
				 // A file without the sound key counts as a first run: defaults are written now
				 // and applied to the widgets after a one-second delay.
				 if (prefSound == null) {
					 System.out.println("setSpinnerTime gate 3 ");
					 try {
							
							SharedPreferences.Editor myCardAfrik = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
							myCardAfrik.putString("prefMessage", "ON");
							myCardAfrik.putString("prefSound", "ON");
							myCardAfrik.putString("prefHeadline", "ON");
							// Read back as a spinner index, so "3" selects the fourth entry, "10
							// minutes", when setSpinnerTime receives it.
							myCardAfrik.putString("prefSetTime", "3");
							myCardAfrik.commit();
							prefMessage = "ON";
							prefSound = "ON";
							prefHeadlines = "ON";
							// The delayed runnable re-reads prefSetTime from storage because the
							// field still holds the null loaded above in this branch.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									if(prefSound.equals("ON")){
										soundTb.setChecked(true);
									}else{
										soundTb.setChecked(false);
									}
									if(prefHeadlines.equals("ON")){
										headlineTb.setChecked(true);
									}else{
										headlineTb.setChecked(false);
									}
									if(prefMessage.equals("ON")){
										messageTb.setChecked(true);
									}else{
										messageTb.setChecked(false);
									}
									SharedPreferences sharedPref = Settings.this.getSharedPreferences("myPref", Context.MODE_PRIVATE);
									prefSetTime = sharedPref.getString("prefSetTime", null);
									setSpinnerTime(prefSetTime);
									 System.out.println("setSpinnerTime gate 1 ");
								}
							}, 1000);
						} catch (Exception e) {
							System.out.println("An error occured in settings");
						}
				 }else{
					 System.out.println("setSpinnerTime gate 2 ");
					 // A null value here falls back to setSpinnerTime's default index; a
					 // non-numeric one makes parseInt throw, which the outer catch absorbs after
					 // the toggles are already set.
					 prefSetTime = getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("prefSetTime", null);
						// prefSound is known to be non-null in this branch, while the other two
						// may be null and so use the null-tolerant "ON".equals form.
						if(prefSound.equals("ON")){
							soundTb.setChecked(true);
						}else{
							soundTb.setChecked(false);
						}
						if("ON".equals(prefHeadlines)){
							headlineTb.setChecked(true);
						}else{
							headlineTb.setChecked(false);
						}
						if("ON".equals(prefMessage)){
							messageTb.setChecked(true);
						}else{
							messageTb.setChecked(false);
						}
						setSpinnerTime(prefSetTime); 
				 }
		     } 
			 catch(Exception e) {
		      System.out.println(" Error in Settings pref");
		     }  
		}else{
			logedInAs="guestplayer";
			setSpinnerTime(null);
			System.out.println("File does not exist");
		}
		
		soundTb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A ToggleButton shows its on or off text, so that text is what gets stored; only
				// a label of exactly "ON" reads back as checked on the next load.
				String keyWord = soundTb.getText().toString();
				 setPreference("prefSound",keyWord);
			}
		});
		headlineTb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyWord = headlineTb.getText().toString();
				setPreference("prefHeadline",keyWord);
			}
		});
		messageTb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyWord = messageTb.getText().toString();
				 setPreference("prefMessage",keyWord);
			}
		});
		spinTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
			// Kept across selections: a label outside the six known ones leaves the previous value
			// in place, or null on the first call, and that is what gets written.
			String theTime;
			@Override
			public void onItemSelected(AdapterView<?> aV, View v, int pos, long id) {
				try {
					String selTime = aV.getItemAtPosition(pos).toString();
					if(selTime.equals("1 minute")){
						theTime = "1";
					}else if(selTime.equals("3 minutes")){
						theTime = "3";
					}else if(selTime.equals("5 minutes")){
						theTime = "5";
					}else if(selTime.equals("10 minutes")){
						theTime = "10";
					}else if(selTime.equals("15 minutes")){
						theTime = "15";
					}else if(selTime.equals("No Time Limit")){
						theTime = "infinity";
					}
					SharedPreferences.Editor myCardAfrik = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
					myCardAfrik.putString("prefTime", theTime);
					// The position, not the label, goes to prefSetTime; for example, picking "5
					// minutes" at position 2 stores prefTime "5" and prefSetTime "2".
					String posicn = Integer.toString(pos);
					myCardAfrik.putString("prefSetTime", posicn);
					System.out.println("Settings Activity: "+theTime+"pos::"+posicn);
					myCardAfrik.commit();
				} catch (Exception e) {
					System.out.println("Settings Activity: "+e);
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
			reuseLoadTopBar("Settings");
	}
	public void reuseLoadTopBar(String topic) {
		// Covers a preference file that has no prefUsername entry.
		if(logedInAs==null){logedInAs="guestplayer" ;}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		params.leftMargin = 20;

		System.out.println("mypref:" + logedInAs);
		// the user's avatar is stored in a private file named after the user
		File prefCheck = getApplicationContext().getFileStreamPath(logedInAs);

		// When no avatar file exists, the bundled small icon is used instead.
		if (prefCheck.exists()) { Resources res;
			res = getResources();
			Bitmap icon = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
			actionBar.setHomeAsUpIndicator(new BitmapDrawable(res,icon));
		} else {
			actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
		}
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#660000")));
		
		getSupportActionBar().setTitle(topic);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Returns null when the file cannot be opened or decoded, because the exception is logged and
	 * not rethrown.
	 */
	public Bitmap reuseLoadImageBitmap(final Context context, final String fileName) {
		Bitmap bitmap = null;
		FileInputStream fiStream;
		try {
			fiStream = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(fiStream);
			fiStream.close();
		} catch (Exception e) {
			Log.d("saveImage", "Exception 3, Something went wrong!");
			e.printStackTrace();
		}
		return bitmap;
	}

	public void setSpinnerTime(String setTime) {
			System.out.println("setSpinnerTime::"+setTime);
			// Index 1 is "3 minutes", used when nothing is stored.
			int posi = 1;
			// parseInt throws NumberFormatException on non-numeric text, and this method leaves
			// that to the caller.
			if (setTime != null) {posi = Integer.parseInt(setTime);  }
			
			// The order of this list defines the indexes saved as prefSetTime and must stay in
			// step with the labels mapped in the selection listener.
			List<String> list = new ArrayList<String>();
			list.add("1 minute");
			list.add("3 minutes");
			list.add("5 minutes");
			list.add("10 minutes");
			list.add("15 minutes");
			list.add("No Time Limit");

	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, list);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinTime.setAdapter(dataAdapter);
	        spinTime.setSelection(posi);
	        
		}
	public void setPreference(String pref, String res) {
		SharedPreferences.Editor myCardAfrik = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
		myCardAfrik.putString(pref, res);
		// commit writes synchronously, so the value is stored before the click handler returns.
		myCardAfrik.commit();
	}

	/**
	 * Opens the changePassword activity; its button is hidden in onCreate.
	 */
	public void changePassword(View view) {
		Intent changePasswordIntent = new Intent(this, changePassword.class);
		this.startActivity(changePasswordIntent);
	}
}
