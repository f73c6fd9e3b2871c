/*
 * Shows one stored news item. onCreate sends a user with no saved username to LogIn, then runBody
 * reads an id and a refId from a JSON string passed as the "idAndRefJob" intent extra, loads the
 * item's JSON from offlineDbManager and builds the screen in code. The topic, a horizontal strip
 * of thumbnails decoded from Base64, the body text and a tappable source link are appended to the
 * detail layout in that order. Tapping a thumbnail while a network is connected runs
 * downloadnewsImage on a background thread. Its result fills the shared imageViewtest overlay and
 * shows the close button, and closePicClick hides both again.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONObject;

public class NewsDetail extends crash2 {
	LinearLayout linear;
	RelativeLayout newsAdRel;
	/**
	 * imv is reassigned for every thumbnail in runBody, so it refers only to the last one built;
	 * imageViewtest is the single full-size overlay that downloadnewsImage fills.
	 */
	ImageView imageViewtest, imv;
	Button closeButtonImageId;
	Bitmap bmp;
	String idAndRefJob, id, refId, logedInAs;
	BitmapDrawable icon;
	boolean picAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		linear = (LinearLayout) findViewById(R.id.detailLinearId);

		closeButtonImageId = (Button) findViewById(R.id.closeButtonImageId);
		// The full-size viewer and its close button start hidden and become visible only when a
		// thumbnail download finishes in onPostExecute.
		closeButtonImageId.setVisibility(View.INVISIBLE);
		imageViewtest = (ImageView) findViewById(R.id.imageViewtest);
		imageViewtest.setVisibility(View.INVISIBLE);

		// A null username means nobody is logged in; logoutPreference writes the same "myPref"
		// file and key.
		SharedPreferences sharedPref = getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		logedInAs = sharedPref.getString("prefUsername", null);

		if (logedInAs == null) {
			Intent intent = new Intent(this, LogIn.class);
			finish();
			startActivity(intent);
		}

		runBody();
	}

	/**
	 * Reads a bitmap by name from the app's private file storage; a missing file or read error is
	 * logged and null is returned, and BitmapFactory itself returns null for data it cannot
	 * decode.
	 */
	public Bitmap loadImageBitmap(Context context, String imageName) {
		Bitmap bitmap = null;
		FileInputStream fiStream;
		try {
			fiStream = context.openFileInput(imageName);
			bitmap = BitmapFactory.decodeStream(fiStream);
			fiStream.close();
		} catch (Exception e) {
			Log.d("saveImage", "Exception 3, Something went wrong!");
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Every step runs inside one try block, so a missing extra, malformed JSON or missing key
	 * stops the build at that point, keeps only the views added so far and just prints the
	 * exception.
	 */
	public void runBody() {

		LinearLayout detailLinear = (LinearLayout) findViewById(R.id.detailLinearId);

		try {
			Bundle extras = getIntent().getExtras();
			idAndRefJob = extras.getString("idAndRefJob");

			System.out.println("UNIQUE ID::" + idAndRefJob);

			// The extra is expected to look like {"id":...,"refId":...}; id keys the news text and
			// refId keys its images.
			JSONObject idAndRefJobJSon = new JSONObject(idAndRefJob);
			id = idAndRefJobJSon.getString("id");
			refId = idAndRefJobJSon.getString("refId");

			offlineDbManager dbManager = new offlineDbManager(this, null, null, 1);
			String bodyValue = dbManager.selectNewsBodyWhereId(id);

			// The stored body is itself JSON whose topic and body fields are URL-encoded and
			// decoded here as UTF-8; the source field is decoded later, just before use.
			JSONObject bodyJSon = new JSONObject(bodyValue);
			String topic = URLDecoder.decode(bodyJSon.getString("topic"),
					"UTF-8");
			String body = URLDecoder.decode(bodyJSon.getString("body"),
					"UTF-8");
			final String throughNijamode = bodyJSon.getString("source");

			dbManager.newsImage(refId);

			TextView topicView = new TextView(this);
			topicView.setTextSize(25);
			topicView.setText(Html.fromHtml("<font color='#404040'><b/>&nbsp; "
					+ topic.toUpperCase() + "</b></font>\n\n"));
			HorizontalScrollView hsv = new HorizontalScrollView(this);

			detailLinear.addView(topicView);

			LinearLayout myLinearLayout = new LinearLayout(this);

			// The image JSON maps each image name to its Base64 picture; the name is later
			// appended to the download URL to fetch the larger version.
			String imgNameAndPic = new offlineDbManager(NewsDetail.this, null,
					null, 1).returnNewsImageNameAndImage(refId);

			// This inner try keeps a missing or bad image list from hiding the body: on failure
			// the strip stays empty, and the body and link are still added below.
			try {

				JSONObject newsImagesJSon = new JSONObject(imgNameAndPic);
				Iterator keys = newsImagesJSon.keys();
				while (keys.hasNext()) {
					imv = new ImageView(this);
					imv.setPadding(10, 10, 10, 10);
					String imgName = (String) keys.next();

					String imgBitMapInBase64 = newsImagesJSon
							.getString(imgName);
					byte[] decodedBytesImg = Base64.decode(imgBitMapInBase64,
							Base64.DEFAULT);
					// decodeByteArray returns null for bytes it cannot decode, which leaves that
					// ImageView blank instead of failing.
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytesImg, 0,
							decodedBytesImg.length);
					imv.setImageBitmap(bitmap);

					// Copied into a final local so each anonymous listener keeps its own image
					// name while the loop moves on.
					final String picName = imgName;
					imv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isNetworkAvailable() == true) {
								Toast.makeText(NewsDetail.this,
										"Loading Image...", Toast.LENGTH_LONG)
										.show();
								downloadnewsImage task = new downloadnewsImage();
								// From Honeycomb on, plain execute runs tasks one after another,
								// so the thread pool lets several image downloads run at once.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // AsyncTask.THREAD_POOL_EXECUTOR
								{
									task.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											picName);
								} else {
									task.execute(picName);
								}

							} else {
								Toast.makeText(NewsDetail.this,
										"No Internet Connection",
										Toast.LENGTH_LONG).show();
							}

						}
					});

					myLinearLayout.addView(imv);
				}
				hsv.addView(myLinearLayout);
			} catch (Exception e) {
				System.out.println("imgNameAndPic Exception " + e);
			}
			detailLinear.addView(hsv);

			TextView bodyView = new TextView(this);
			bodyView.setText(body + "\n\n");
			bodyView.setTextSize(20);

			// The decoded source serves both as the visible link text and as the URI the browser
			// intent opens.
			String throughNijaMode = URLDecoder.decode(throughNijamode, "UTF-8");
			TextView fTV = new TextView(this);
			fTV.setText(Html
					.fromHtml("<b>To read further and view Clearer pictures of this story click the link below</b>\n\n\n"));

			TextView nijamodeLink = new TextView(this);
			nijamodeLink.setClickable(true);
			nijamodeLink.setText(Html.fromHtml("<font color='blue'>"
					+ throughNijaMode + "</font>"));
			nijamodeLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(throughNijaMode);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}
			});
			detailLinear.addView(bodyView);
			detailLinear.addView(fTV);
			detailLinear.addView(nijamodeLink);
		} catch (Exception e) {
			System.out.println("News Detail exception " + e);
		}
	}

	/**
	 * Compresses a bitmap to JPEG at quality 100 and then to Base64, the reverse of the decoding
	 * in runBody; any failure, including a null bitmap, returns null.
	 */
	public String fromBitMaptoString(Bitmap bitmap) {
		String encodedImage = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
		}
		return encodedImage;
	}

	/**
	 * Writes the given value, which may be null, under the key onCreate checks; passing null sends
	 * the next visit of this screen to LogIn.
	 */
	public void logoutPreference(String ret) {
		SharedPreferences settings = getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("prefUsername", ret);
		editor.commit();
	}

	/**
	 * Downloads one full image by name from the news image path and hands it to the UI thread; a
	 * network or decode error returns null, which clears imageViewtest but still shows it and its
	 * close button.
	 */
	public class downloadnewsImage extends AsyncTask<String, Void, Bitmap> {
		String picName;

		@Override
		protected Bitmap doInBackground(String... urlimg) {
			picName = urlimg[0];
			String url = "https://www.cards.example/images/loadnewsimage/newsImage/"
					+ picName;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url)
						.openConnection();
				InputStream inputStream = (InputStream) connection.getContent();
				Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, null);
				getResizedBitmap(bmp, 900, 900);
				return bmp;
			} catch (Exception e) {
				System.out.println(">>>>> EXCEPTION ImageDownloader" + e);
				return null;
			}

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			try {
				// onPostExecute runs on the UI thread, so the overlay views can be touched here;
				// the try only logs a failure.
				imageViewtest.setImageBitmap(result);
				imageViewtest.setVisibility(View.VISIBLE);
				closeButtonImageId.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				System.out
						.println("Error onPostExecute on image download" + e);
			}
		}

	}

	/**
	 * GONE removes the overlay and close button from layout space, unlike the INVISIBLE used in
	 * onCreate.
	 */
	public void closePicClick(View v) {
		imageViewtest.setVisibility(View.GONE);
		closeButtonImageId.setVisibility(View.GONE);
	}

	/**
	 * The x and y factors are separate, so aspect ratio is not kept: a 1800x600 bitmap resized to
	 * 900x900 gets factors 0.5 and 1.5 and comes out 900x900. Height comes before width in the
	 * parameters.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}

	/**
	 * True only when an active network exists and reports itself connected; whether the image
	 * server is reachable is not tested.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(NewsDetail.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
	}

}
