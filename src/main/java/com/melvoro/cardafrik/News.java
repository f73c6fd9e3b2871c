/*
 * Fragment that lists saved news items as buttons, read again from the offline database every time
 * it starts. savedNewsObj clears the container and parses each stored JSON string for id, refId
 * and headline. For each one it adds a button showing the URL-decoded headline, with a small
 * id/refId JSON as its tag. Tapping a button passes that tag to NewsDetail, and delClicked deletes
 * an entry by tag and rebuilds the list.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class News extends Fragment {

    /**
     * Container for the news buttons. It is looked up in onStart, so savedNewsObj and delClicked
     * depend on onStart having run.
     */
    LinearLayout linear;


    public News() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    /**
     * Rebuilding here rather than in onCreateView refreshes the list whenever the fragment starts
     * again, for example after coming back from NewsDetail.
     */
    @Override
    public void onStart() {
        super.onStart();
        linear = (LinearLayout) getView().findViewById(R.id.newsListId);
        savedNewsObj();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * If any entry fails (invalid JSON, a missing key or bad encoding), the loop stops. Buttons
     * already added stay, later items are skipped, and the error is only printed.
     */
    public void savedNewsObj(){
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        String id,tagValue;
        String refId ;
        String headline;
        try{

            // Rebuild the list from scratch so entries are not duplicated
            linear.removeAllViews();
            offlineDbManager db  = new offlineDbManager(getActivity(),null,null,1);
            List<String> itemList = db.selectSavedItems();
            // All buttons share one listener, which reads the tag of whichever button was tapped.
            newsButtonListen btnLis = new newsButtonListen();

            for (String pullFrom : itemList){
                JSONObject itemJson = new JSONObject(pullFrom);
                id = itemJson.getString("id");
                refId = itemJson.getString("refId");
                System.out.println("savedNewsObj got to 1");
               headline = itemJson.getString("headline");
                System.out.println("savedNewsObj got to 2:  "+headline);
                System.out.println("savedNewsObj got to 3 "+headline);

                // Example: id "7" and refId "42" give the tag {"id":"7","refId":"42"}.
                tagValue =  "{\"id\":\""+id+"\",";
                tagValue = tagValue + "\"refId\":\""+refId+"\"}";
                Button btnTag = new Button(getActivity());
                btnTag.setTag(tagValue);
                // Decoding turns '+' into spaces and %-escapes into UTF-8 characters before the
                // headline is shown.
                btnTag.setText(URLDecoder.decode(headline, "UTF-8"));
                btnTag.setGravity(Gravity.LEFT);
                btnTag.setGravity(Gravity.CENTER_VERTICAL);
                btnTag.setPadding(50, 10, 0, 10);
                btnTag.setTextColor(Color.parseColor("#404040"));
                btnTag.setBackgroundResource(R.drawable.newslister);
                btnTag.setLayoutParams(layoutParams);
                btnTag.setOnClickListener(btnLis);

                linear.addView(btnTag);
                System.out.println("header:"+tagValue);

            }

        } catch (Exception e){
            System.out.println("savedNewsObj 9: "+e);
        }

    }


    /**
     * Passes the clicked view's tag string to deleteFromMessagesId, then rebuilds the whole list
     * so the removed entry disappears, and shows a long toast.
     */
    public void delClicked(View v){
        String toDel = v.getTag().toString();
        offlineDbManager db  = new offlineDbManager(getActivity(),null,null,1);
        db.deleteFromMessagesId(toDel);

        savedNewsObj();
        Toast.makeText(getActivity(),"Deleted",Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the tapped button's id/refId JSON tag to NewsDetail as the string extra idAndRefJob.
     */
    public  class newsButtonListen implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String value = (String) v.getTag();
            Intent i = new Intent(getActivity(), NewsDetail.class);
            i.putExtra("idAndRefJob", value);
            startActivity(i);
        }
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
