/*
 * Rebuilds the local news table from RSS feeds listed in Firebase. onHandleIntent clears stored
 * news, then reads general/news once. Each child supplies a source name and a feed URL, and
 * runFeed starts a separate processInBackground task for it. Each task collects item titles, links
 * and descriptions with XmlPullParser on a worker thread. Its onPostExecute, on the main thread,
 * stores them through loopTheArrays and records the update time; because these callbacks run one
 * at a time on the main thread, feeds that finish together do not interleave their inserts.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class updateNewsService extends IntentService {

    TextView tv;

    public updateNewsService() {
        super("updateNewsService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        offlineDbManager dataBaseManager = new offlineDbManager(this,null,null,1);
        // Old news is deleted before any feed is fetched, so the table stays empty until tasks
        // finish, and a feed that fails adds nothing.
        dataBaseManager.deleteNews();
        getSiteDetails();

    }

    /**
     * Opens the URL's stream and returns null on any error; setInput then throws, and the task
     * ends with empty lists.
     */
    public InputStream getInputStrean(URL url){
        try {
            return url.openConnection().getInputStream();

        }catch (Exception e){

            return null;
        }

    }

    /**
     * Inserts one news row per title, taking the description, link and source at the same index,
     * so all four lists must be at least as long as titles. A shorter list throws
     * IndexOutOfBoundsException after the earlier rows are stored, and the catch only logs it.
     */
    public void loopTheArrays(ArrayList<String> titles, ArrayList<String> description, ArrayList<String> links, ArrayList<String> Source){
        try {
            Long currentSeconds = System.currentTimeMillis() / 1000L;
            String currentSecondsText = String.valueOf(currentSeconds);
            System.out.println("loopTheArrays currentTimeMillis:::"+currentSeconds);
            int initTime = Integer.parseInt(currentSecondsText);
            // Rows expire one day after this run: for example, an initTime of 1000 seconds gives
            // an expTime of 1000 + 86400 = 87400.
            int expTime = initTime + (24*60*60); //1 day time (24 hours later(86400))
            int sizeOfTitle = titles.size();

            for(int a=0; a<sizeOfTitle; a++){
                String theTitle = titles.get(a);
                String theDescription = description.get(a);
                String theLink = links.get(a);
                String theSource = Source.get(a);
                offlineDbManager dbManager = new offlineDbManager(this,null,null,1);
                // The row id is the string form of whatever getNewsCount returns just before this
                // insert.
                dbManager.insertNews(String.valueOf(dbManager.getNewsCount()),theTitle,theDescription,theLink,theSource,initTime,expTime,"n");
            }

            offlineDbManager dataBaseManager = new offlineDbManager(this,null,null,1);
            System.out.println("offlineDbManager titles:::"+dataBaseManager.getListOfLiteNews());

        }
        catch (Exception e){
            System.out.println("loopTheArrays Exception:::"+e);
        }
    }

    /**
     * One task per feed: doInBackground parses the feed, and onPostExecute hands the collected
     * lists to loopTheArrays.
     */
    public class processInBackground extends AsyncTask<String,Integer,String>{
        // each feed keeps its own items, so each item is stored once
        ArrayList<String> titles = new ArrayList<>(), links = new ArrayList<>(), description = new ArrayList<>(),
                Source = new ArrayList<>(), TheUrl = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // runFeed passes the source name and the feed URL in that order. The local Source
                // shadows the list field, so the list must be reached through
                // processInBackground.this.Source.
                String Source =strings[0] ;
                String theUrl = strings[1];
                URL url = new URL(theUrl);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(getInputStrean(url),"UTF-8");
                // Set at the first item start and never cleared, so only the channel's own title,
                // link and description, which come before any item, are skipped.
                boolean insideItem = false;
                int eventType = xpp.getEventType();
                int i=1; // used to tag the size of element you looping through
                while (eventType != XmlPullParser.END_DOCUMENT){
                    String fortag = String.valueOf(i);
                    if(eventType == XmlPullParser.START_TAG){
                        if(xpp.getName().equalsIgnoreCase("item")){
                            insideItem = true;
                        }
                        else if(xpp.getName().equalsIgnoreCase("title")){
                            if(insideItem){
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, which the next() below steps past.
                                titles.add(xpp.nextText()); //Extract the title data from xlm
                                // Source and URL are added once per title so those lists stay
                                // index-aligned with titles.
                                processInBackground.this.Source.add(Source);
                                TheUrl.add(theUrl);
                            }
                        }

                        else if(xpp.getName().equalsIgnoreCase("link")){
                            if(insideItem){

                                links.add(xpp.nextText()); //Extract the link data from xlm
                            }
                        }
                        else if(xpp.getName().equalsIgnoreCase("description")){
                            if(insideItem){
                                description.add(xpp.nextText()); //Extract the description data from xlm
                            }
                        }


                    }else if(eventType==XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("title")){
                        insideItem = true;
                    }else if(eventType==XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")){
                        // an item without a link or description gets an empty one, so the lists stay in step
                        while(links.size()<titles.size()) links.add("");
                        while(description.size()<titles.size()) description.add("");
                    }
                    eventType = xpp.next(); //move to next elemet
                    i++;
                }

                System.out.println("The titles ::"+titles);
                System.out.println("The description ::"+description);
                System.out.println("The links ::"+links);



            }
            catch (Exception e){
                System.out.println("The exception ::"+e);
            }
            // The return value is unused; the lists on this task carry the data to onPostExecute.
            return null;
        }
        @Override
        protected void onPostExecute(String per) {
            super.onPostExecute(per);
            // Runs even after a parse error and stores whatever items were collected before it.
            loopTheArrays(titles, description, links, Source);
            // The update time is recorded in milliseconds, unlike the seconds used for the news
            // rows.
            String theDay = String.valueOf(System.currentTimeMillis());
            offlineDbManager dataBaseManager = new offlineDbManager(updateNewsService.this,null,null,1);
            System.out.println("titles::onPostExecute:"+dataBaseManager.getListOfLiteNews());
            dataBaseManager.updateNewsUpdateTime(theDay);
        }
    }

    /**
     * Starts one parse task per feed on the thread pool so feeds download in parallel.
     */
    public void runFeed(String Source,String url){
        processInBackground ipb = new processInBackground();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            ipb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Source,url);
        }else{
            ipb.execute(Source,url);
        }
    }

    public void getSiteDetails(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("general/news");
        // Reads the list once instead of listening for changes. Every child needs both theUrl and
        // source, since calling toString on an absent value throws inside the callback.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    String theUrl = snapshot.child("theUrl").getValue().toString();
                    String source = snapshot.child("source").getValue().toString();
                    runFeed(source,theUrl);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value
            }
        });

    }

    /**
     * Fetches a fixed page as a string with Ion. The callback ignores both the result and any
     * error, and the catch covers only exceptions thrown while the request is set up.
     */
    public void displaySite(){
        try {
            Ion.with(getApplicationContext()).load("https://www.nairaland.com")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                        }
                    });
        }
        catch (Exception e){
            System.out.println("The rss client exception"+e);
        }
    }


}
