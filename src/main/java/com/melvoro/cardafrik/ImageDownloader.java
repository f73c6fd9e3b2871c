/*
 * Runs as an IntentService. Each request reads the stored username from myPref and starts a
 * background task that downloads the picture named after that user from a web server and decodes
 * it into a Bitmap. The decoded bitmap reaches onPostExecute, which only hands it to the base
 * class. saveImage writes any non-null bitmap to app-private storage as a PNG under a given file
 * name.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends IntentService {

    String logedInAs;

    public ImageDownloader() {
        super("ImageDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Get user name from shared preference
        SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // A missing username is read as null and is passed on as-is to the download task.
        logedInAs = sharedPref.getString("prefUsername", null);

        callAsync();
    }

    public void callAsync(){
        downloadImage dImageAsync = new downloadImage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
            // executor lets this download run alongside other tasks.
            dImageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs);
        } else {
            dImageAsync.execute(logedInAs);
        }

    }

    public void saveImage(Context context, Bitmap b, String picName){
        FileOutputStream fos;
        try {
            if (b != null) {
                // MODE_PRIVATE replaces any existing file with that name and keeps it readable
                // only by this app.
                fos = context.openFileOutput(picName, Context.MODE_PRIVATE);

                // PNG is lossless, so the quality value 100 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class downloadImage extends AsyncTask<String, Void, Bitmap>{
        String picName;

        @Override
        protected Bitmap doInBackground(String... strings) {
            picName = strings[0];

            // The name is inserted as it stands, so a username bob requests bob.jpg under this
            // path, and a null name becomes null.jpg.
            String url = "https://www.cardgame.example/game/androidphp/pictures/" + picName + ".jpg";

            try {
                URL imageUrl = new URL(url);
                HttpURLConnection conn;

                conn = (HttpURLConnection)imageUrl.openConnection();

                InputStream is = (InputStream)conn.getContent();

                Bitmap bitmap;

                // decodeStream returns null if the bytes are not a decodable image, and any thrown
                // error falls to the catch, which also ends in null.
                bitmap = BitmapFactory.decodeStream(is, null, null);

                return bitmap;



            } catch (Exception e){
                System.out.println(">>>>>EXCEPTIOn ImageDownloader" + e);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }
}
