/*
 * Keeps the local ad pictures and news in step with the server, and returns only once all of that
 * work has finished. onHandleIntent starts two tasks. One fetches a map of ad ids to picture
 * names, downloads each picture not stored locally, and deletes local pictures the map no longer
 * lists. The other fetches news items, stores the new ones along with their image names, and
 * deletes news the server no longer lists. It then downloads the news thumbnails that are still
 * needed. A shared Phaser counts the service thread plus each task: a task registers when it is
 * constructed and deregisters in onPostExecute, and the service thread blocks until all of them
 * have done so.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Phaser;

import org.json.JSONObject;

/**
 * Background sync for ad pictures and news. onHandleIntent starts two AsyncTasks and waits until
 * they and every download they start are done, so the service stops only then. Their results are
 * handled in onPostExecute on the main thread, and each step opens its own offlineDbManager.
 */
public class addpicservice extends IntentService {
    // the service thread plus each task not yet past its onPostExecute
    final Phaser work = new Phaser(1);

    public  addpicservice( ){
        super("addpicservice");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Both tasks are constructed, and so registered, before the wait below, so the phaser
        // holds three parties when the service thread arrives.
        callImageAsync();
        System.out.println("addpicservice is called");
        // Blocks the IntentService worker thread until every registered task has deregistered.
        // Download tasks register inside their parent's onPostExecute, before the parent
        // deregisters, so the phase cannot advance while downloads are still being started.
        work.arriveAndAwaitAdvance();
    }

    public  void callImageAsync(){
        getImageNames imageNamesTask=new getImageNames();
        newsAsync newsAsync=new newsAsync();

        // From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
        // executor is used to let both requests run at the same time.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
            imageNamesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            newsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            imageNamesTask.execute();
            newsAsync.execute();
        }
    }


    /**
     * Downloads one ad picture and stores it, PNG-encoded then Base64-encoded, under its ad id.
     * The params must be {refId, picName} in that order.
     */
    public class downloadImage extends AsyncTask<String,Void, Bitmap> {
        String picName,refId;
        { work.register(); }

        @Override
        protected Bitmap doInBackground(String... params){
            Bitmap icon=null;
            refId=params[0];
            picName=params[1];
            // The picture name is appended to the URL exactly as received, without any encoding.
            String URL="https://www.cardgame-host.example/app/androidphp/addspic/"+picName;
            try{
                HttpURLConnection conn = (HttpURLConnection)new URL(URL).openConnection();
                // Any failure leaves icon null, and that null is what onPostExecute receives.
                icon= BitmapFactory.decodeStream((InputStream)conn.getContent(),null,null);
            }catch(Exception e){
                System.out.println("addpicservice downloadImage the adds error"+e);
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            super.onPostExecute(bitmap);
            // Deregistering before the encode means an exception below cannot skip this call and
            // leave the service thread waiting.
            work.arriveAndDeregister();
            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // A null bitmap from a failed download throws here, and the catch drops it, so
                // nothing is stored for that picture on this run.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                offlineDbManager dbObj=new offlineDbManager(addpicservice.this,null,null,1);
                dbObj.insertIntoAddsPics(refId, picName, encodedImage);
            }catch(Exception e){

            }
        }
    }


    /**
     * Deletes each local ad picture row whose id is missing from refIdList or whose name is
     * missing from nameList. The two lists are checked separately, not as pairs: with a server map
     * {1: a.png, 2: b.png}, a local row (1, b.png) is kept because 1 and b.png each appear
     * somewhere. An empty server map deletes every row.
     */
    public void checkIfLiteIsInMysql(List refIdList,List nameList){
        offlineDbManager dbManager=new offlineDbManager(this,null,null,1);
        String refId,pic_name;
        List<List<String>> fromLitList= dbManager.getPicRefId();

        for(int i=0;i<fromLitList.size();i++){
            List<String> perList=fromLitList.get(i);
            refId=perList.get(0);
            pic_name=perList.get(1);

            if(refIdList.contains(refId)&&nameList.contains(pic_name)){
                //do nothing
            }else{
                offlineDbManager deleteManager=new offlineDbManager(this,null,null,1);
                deleteManager.deleteFromAddsPicsWhereRefIdAndName(refId,pic_name);
            }
        }

    }


    /**
     * Fetches the server's map of ad ids to picture names, starts a download for each pair not yet
     * stored, then removes local rows the map no longer lists.
     */
    public class getImageNames extends AsyncTask<Void,Void,String> {
        String reply;
        List sqlListRefId;
        List sqlListName;
        { work.register(); }

        @Override
        protected String doInBackground(Void... params){
            try{
                URL url=new URL("https://www.cardgame-host.example/app/androidphp/getImageNames.php/");
                HttpURLConnection httpUrl=(HttpURLConnection)url.openConnection();
                InputStream is=httpUrl.getInputStream();
                InputStreamReader isr=new InputStreamReader(is);
                BufferedReader reading=new BufferedReader(isr);
                // Only the first line of the reply is read, so the whole JSON map must arrive on
                // one line. On any failure, reply stays null.
                reply= reading.readLine();
            }catch (Exception e){
                System.out.println(">>getImageNames>>>EXCEPTIOn"+e);
            }
            return reply;
        }

        @Override
        protected void onPostExecute(String response){
            sqlListRefId = new ArrayList<String>();
            sqlListName = new ArrayList<String>();

            try {
                // A null or malformed reply throws here, so no downloads start. Because
                // checkIfLiteIsInMysql is then skipped as well, no local pictures are deleted
                // either.
                JSONObject jObj = new JSONObject(response);
                Iterator<?> keys = jObj.keys();

                while( keys.hasNext() ){
                    // Keys are ad ids and values are picture names, and both are collected whether
                    // or not the pair is already stored.
                    String key = (String)keys.next();
                    String value = jObj.getString(key);
                    String refId =key;
                    String picName=value;
                    sqlListRefId.add(refId);
                    sqlListName.add(picName);
                    offlineDbManager dbManager=new offlineDbManager(addpicservice.this,null,null,1);
                    boolean stored=dbManager.existenceCheck(refId, picName);

                    if (stored){

                    }else{
                        // The new task registers with the phaser in its initializer, before this
                        // task deregisters at the end, so the service also waits for this
                        // download.
                        downloadImage imageDownAsync=new downloadImage();

                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
                            imageDownAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{refId,picName});
                        else
                            imageDownAsync.execute(new String[]{refId,picName});
                    }
                }
                // Runs only after the whole map has parsed. An exception part way through the loop
                // skips this cleanup.
                checkIfLiteIsInMysql(sqlListRefId, sqlListName);

            } catch (Exception e) {
                System.out.println("ERROR POINT: "+e);
            }
            // Sits after the catch so it runs on success and failure alike. Without it,
            // arriveAndAwaitAdvance in onHandleIntent would never return.
            work.arriveAndDeregister();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////for news
    public class newsAsync extends AsyncTask<String,Void,String>{
        { work.register(); }

        @Override
        protected String doInBackground(String... params) {
            // Reads the single-line JSON of news items keyed by id, and returns null if the
            // request fails.
            String reply=null;
            String link="https://www.cardgame-host.example/app/androidphp/news.php?";
            try{
                URL url=new URL(link);
                HttpURLConnection httpUrl=(HttpURLConnection)url.openConnection();
                InputStream is=httpUrl.getInputStream();
                InputStreamReader isr=new InputStreamReader(is);
                BufferedReader reading=new BufferedReader(isr);
                reply= reading.readLine();
            }catch (Exception e){
                System.out.println("ERRORG news: "+e);
            }
            return reply;
        }

        @Override
        protected void onPostExecute(String result){
            // Collects every id the server sent, whether stored or not, so the cleanup keeps news
            // that already existed locally.
            List refIdList = new ArrayList<String>();
            List nameList = new ArrayList<String>();

            try {
                System.out.println("headline b: "+result);
                // Null or malformed input throws here: nothing is inserted or deleted and
                // grabImages is not called, but the catch still lets this task deregister.
                JSONObject jObj = new JSONObject(result);
                Iterator<?> keys = jObj.keys();

                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    System.out.println("headline Key: "+key);
                    String value = jObj.getString(key);
                    String refId =key;
                    refIdList.add(refId);
                    offlineDbManager dbManager=new offlineDbManager(addpicservice.this,null,null,1);
                    boolean NewsExistenceCheck=dbManager.NewsExistenceCheck(refId);


                    // Only ids with no local news row are parsed further. An item that already
                    // exists is never updated from the server copy.
                    if (!NewsExistenceCheck){
                        System.out.println("headline NewsExistenceCheck: "+NewsExistenceCheck);
                        // Each value is itself a JSON string holding the item's fields. A missing
                        // field throws, which ends the loop for all later keys and also skips the
                        // cleanup and the image downloads.
                        JSONObject theValue=new JSONObject(value);

                        String headline=theValue.getString("headline");
                        String newsBody=theValue.getString("newsBody");
                        String source=theValue.getString("source");
                        String site=theValue.getString("site");
                        String initTime=theValue.getString("initTime");
                        String expTime=theValue.getString("expTime");
                        String imageData=theValue.getString("imageData");
                        String notifiable=theValue.getString("notifiable");
                        System.out.println("headline Keysss: "+headline+"imageData:"+imageData);
                        // initTime and expTime must be integer strings. A NumberFormatException
                        // here ends processing in the same way.
                        int newsInittime=Integer.parseInt(initTime);
                        int newsExpTime=Integer.parseInt(expTime);

                        offlineDbManager dbnews=new offlineDbManager(addpicservice.this,null,null,1);
                        dbnews.insertNews(refId,headline,newsBody,source,site,newsInittime, newsExpTime,notifiable);
                        System.out.println("headline theValue: "+value);
                        ////////////////////////////////////////////////remove after 24hrs
                        offlineDbManager deleteObj=new offlineDbManager(addpicservice.this,null,null,1);
                        // Both calls receive the expiry time of the item just inserted, and run
                        // once per newly stored item.
                        deleteObj.deleteNewsAfter24hours(newsExpTime);
                        deleteObj.deleteNewsImageAfter24hours(newsExpTime);
                        ////////////////////////////////////////////////////////////////////////////////////////////////////////
                        JSONObject imagenameExtracter=new JSONObject(imageData);
                        // imageData is a JSON object whose values are image names; its keys are
                        // not used.
                        Iterator<?> imagekeys = imagenameExtracter.keys();

                        while( imagekeys.hasNext() ) {
                            String imagekey = (String) imagekeys.next();
                            String imageName = imagenameExtracter.getString(imagekey);
                            System.out.println("headline imageName: "+imageName);

                            offlineDbManager dbnewsImage = new offlineDbManager(addpicservice.this, null, null, 1);
                            // Each image row starts with the values "notSet" and "n".
                            // downloadnewsImage later writes the downloaded picture into the row
                            // by its name.
                            dbnewsImage.insertNewsImage(refId,imageName, newsInittime, newsExpTime, "notSet", "n");
                            System.out.println("headline imageName: "+imageName);

                        }
                    }else{
                        System.out.println("headline NewsExistenceCheck: ALREADY EXIsTS ");

                    }
                }
                // The cleanup and the thumbnail downloads come after the loop. grabImages must run
                // before the deregister below so that its tasks register in time.
                newsCheckIfLiteIsInMysql(refIdList);
                grabImages();

            } catch (Exception e) {
                System.out.println("ERROR POINT: "+e);
            }
            work.arriveAndDeregister();
        }
    }

    /**
     * Deletes each local news row whose id is not in refIdList. For example, local ids {7, 8}
     * checked against a server list {8} deletes 7; an empty list deletes all local news.
     */
    public  void newsCheckIfLiteIsInMysql(List<String> refIdList){
        offlineDbManager dbManager=new offlineDbManager(this,null,null,1);
        String refId;
        List<String> fromLitList= dbManager.getListOfNewRefId();
        String perList;
        for(int i=0;i<fromLitList.size();i++){
            perList = fromLitList.get(i);
            refId = perList;

            if(refIdList.contains(refId)){
            }else{
                offlineDbManager deleteManager=new offlineDbManager(this,null,null,1);
                System.out.println("the delete pic ran");
                deleteManager.deleteFromNewsWhereRefId(refId);
            }
        }
    }

    /**
     * Starts one downloadnewsImage per name returned by namesOfImagesToDownload. When the device
     * is offline nothing starts, and those images are left for a later run.
     */
    public  void grabImages(){
        List <String>listOfImageToDownLoad;
        offlineDbManager dbManager=new offlineDbManager(this,null,null,1);
        //check network availability
        if (isNetworkAvailable()) {
            listOfImageToDownLoad=dbManager.namesOfImagesToDownload();

            for (String name:listOfImageToDownLoad){
                System.out.println("headline picName: "+name);

                downloadnewsImage imageDownAsync=new downloadnewsImage();

                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
                    imageDownAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,name);
                else
                    imageDownAsync.execute(name);
            }
        }
    }

    /**
     * Downloads one news thumbnail by image name and writes it, Base64-encoded, into the matching
     * news image row.
     */
    public class downloadnewsImage extends AsyncTask<String,Void, Bitmap> {
        String picName;
        { work.register(); }

        @Override
        protected Bitmap doInBackground(String... params){
            Bitmap icon=null;
            picName=params[0];
            String URL="https://www.cardgame-host.example/app/loadnewsimage/thumbnail/"+picName;

            System.out.println("headline picName link: "+URL);

            try{
                HttpURLConnection conn = (HttpURLConnection)new URL(URL).openConnection();

                icon= BitmapFactory.decodeStream((InputStream)conn.getContent(),null,null);
            }catch(Exception e){
                System.out.println(">>>>> EXCEPTION ImageDownloader"+e);
            }


            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            super.onPostExecute(bitmap);
            work.arriveAndDeregister();
            // A failed download ends here, after deregistering, and leaves the image row
            // unchanged.
            if (bitmap == null) {
                return;
            }

            String encodedImage=BitMapToString(bitmap);

            offlineDbManager dbObj=new offlineDbManager(addpicservice.this,null,null,1);
            dbObj.updateNewsPic(this.picName, encodedImage);
            System.out.println("headline picName onPost: "+this.picName);
        }
    }

    /**
     * Encodes the bitmap as PNG and then as Base64 with DEFAULT flags, which wraps long output
     * onto several lines. The quality value of 100 is ignored because PNG is lossless.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String encoded = Base64.encodeToString(b, Base64.DEFAULT);
        return encoded;
    }
    /////////////////////////////////////////////////////////////////////////////Extra tools for in order for the app not to crush
    /*Checks for internet connectivity to ensure the app doesn't crush in the absense of internet connectivity */
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which is why null is
        // checked before isConnected.
        ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
