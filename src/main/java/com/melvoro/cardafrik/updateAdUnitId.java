/*
 * Refreshes stored ad unit settings from the server. Each intent handled by the IntentService
 * starts updateAdUnitIdAsync, which reads one line of JSON off the main thread. onPostExecute
 * expects four sections: offline_board, online_board, news_details and reward_video. Each section
 * holds adMainUnit and adUnitId, and each pair is written through offlineDbManager under the
 * section's name.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class updateAdUnitId extends IntentService {

    public updateAdUnitId() {
        super("updateAdUnitId");
    }

    @Override
    protected void onHandleIntent( Intent intent) {
        // onHandleIntent already runs on a worker thread, but it only launches the task and
        // returns; the service can stop itself before the task completes.
        doAsync();
    }

    public void doAsync(){
        updateAdUnitIdAsync taskUpdateAdunitId = new updateAdUnitIdAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The pool executor keeps this request from queueing behind other AsyncTasks on the
            // serial default.
            taskUpdateAdunitId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//THIS WORKS FOR ANDROID HONEYCOMB AND ABOVE
        }else{
            taskUpdateAdunitId.execute();
        }
    }

    public class updateAdUnitIdAsync extends AsyncTask<String, Void, String> {
        /**
         * Response line; it stays null when the request throws, because the catch leaves it unset.
         */
        String pageRet;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                String str = "https://www.game-server.example/api/androidphp/updateAdUnit.php?me="+"mex";
                URL url = new URL(str);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStreamReader rt = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(rt);
                // Only the first line is read, so the JSON must arrive on a single line.
                pageRet = reader.readLine();
            } catch (Exception e) {
                System.out.println("updateAdUnit error: "+e);
            }

            return pageRet;
        }

        @Override
        protected void onPostExecute(String s) {

            System.out.println("updateAdUnit pageRet: "+ s);
            try {
                // A null or malformed response throws here and is only logged, so the stored ad
                // settings stay unchanged.
                JSONObject json_data = new JSONObject(s);

                String main_offline_board = json_data.getString("offline_board");
                // Each section is read as text with getString and then parsed again, so its
                // content must be the text of a JSON object.
                JSONObject offline_board = new JSONObject(main_offline_board);
                String adMain_offline_board = offline_board.getString("adMainUnit");
                String adUnit_offline_board = offline_board.getString("adUnitId");

                String main_online_board = json_data.getString("online_board");
                JSONObject online_board = new JSONObject(main_online_board);
                String adMain_online_board = online_board.getString("adMainUnit");
                String adUnit_online_board = online_board.getString("adUnitId");

                String main_news_details = json_data.getString("news_details");
                JSONObject news_details = new JSONObject(main_news_details);
                String adMain_news_details = news_details.getString("adMainUnit");
                String adUnit_news_details = news_details.getString("adUnitId");

                String main_reward_video = json_data.getString("reward_video");
                JSONObject reward_video = new JSONObject(main_reward_video);
                String adMain_reward_video = reward_video.getString("adMainUnit");
                String adUnit_reward_video = reward_video.getString("adUnitId");

                System.out.println(" offline_board updateAdUnit adUnitId: "+adUnit_offline_board );


                    // The database writes come after every section has been parsed, so a missing
                    // key anywhere throws before any update and no partial set is stored.
                    offlineDbManager dbManager = new offlineDbManager(updateAdUnitId.this,null,null,1);
                    dbManager.updateAdIn("offline_board",adMain_offline_board,adUnit_offline_board);
                    dbManager.updateAdIn("online_board",adMain_online_board,adUnit_online_board);
                    dbManager.updateAdIn("news_details",adMain_news_details,adUnit_news_details);
                    dbManager.updateAdIn("reward_video",adMain_reward_video,adUnit_reward_video);

            }
            catch(Exception error){
                System.out.println("ERROR: "+error);
            }
        }
    }
}
