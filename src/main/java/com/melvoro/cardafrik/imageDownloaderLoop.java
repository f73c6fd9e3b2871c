/*
 * Keeps a local copy of the user's thumbnail image up to date. Each intent reads the saved
 * username and starts a downloadImage task. The task fetches a JPEG from the server's thumbnail
 * path named after the user. Its onPostExecute saves the result as a PNG in private storage under
 * that name, then schedules another pass two minutes later. The saved file is what the action-bar
 * code in other screens loads.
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
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class imageDownloaderLoop extends IntentService {
    /**
     * Set on each handled intent; every later callAsync, including the timed repeats, uses
     * whatever value the field holds at that moment.
     */
    String logedInAs;

    public imageDownloaderLoop() {
        super("imageDownloaderLoop");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        logedInAs = pref.getString("prefUsername", null);

        callAsync();
    }

    /**
     * On Honeycomb and later, execute() runs tasks one at a time, so the thread-pool executor lets
     * this download run alongside other AsyncTasks.
     */
    public void callAsync(){
        downloadImage iDownloader = new downloadImage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            iDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    logedInAs);
        else
            iDownloader.execute(logedInAs);
    }

    public class downloadImage extends AsyncTask<String , Void , Bitmap> {

        /**
         * Saved in doInBackground so onPostExecute knows which file name to write; each pass
         * creates a new task, so the value is never shared.
         */
        String picName;

        @Override
        protected Bitmap doInBackground(String... strings) {
            picName = strings[0];
            // String concatenation turns a null username into the text "null" in the path.
            String pic = "https://www.cardgame-server.example/app/androidphp/thumbnail/"+picName+".jpg";
            System.out.println("went: "+pic);
            try {

                URL url = new URL(pic);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream input = (InputStream) connection.getContent();
                // decodeStream returns null when the response is not a decodable image; saveImage
                // then skips writing.
                Bitmap myBitmap = BitmapFactory.decodeStream(input, null, null);
                input.close();
                connection.disconnect();
                return myBitmap;

            } catch (Exception e) {
                System.out.println(">>>>>EXCEPTION imageDownloaderLoop : "+e);
                // A failed download still reaches onPostExecute with null, so the two-minute loop
                // keeps running after errors.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            saveImage(imageDownloaderLoop.this, bitmap, picName);

            // Download the picture again every two minutes
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAsync();
                }
            }, 120000);

        }
    }

    /**
     * Writes the bitmap as PNG, for which the quality value 100 is ignored. MODE_PRIVATE replaces
     * any earlier file, so the newest image overwrites the old one.
     */
    public void saveImage(Context context, Bitmap b, String picName){
        System.out.println("<<<<<saveImage");
        if(b != null){
            try {
                FileOutputStream fos = context.openFileOutput(picName,  MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
