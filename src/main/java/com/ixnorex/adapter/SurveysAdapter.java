/*
 * Lists Survey objects through an ArrayAdapter that keeps its own list, filled through add().
 * getView binds the title, a split icon for type "4", the participant count, a store label from
 * the local StoresTable and the relative creation time, then fades the row in. A tap saves the
 * chosen survey in the "userrecord" SharedPreferences and, for type "4", derives a split survey id
 * from the split data. With a connection it writes the web view settings and opens
 * WebViewFragment. Offline it opens StatisticsFragment only when questions for the survey are
 * stored locally, and otherwise shows a toast.
 */
package com.ixnorex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.R;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.dataobjects.Stores;
import com.ixnorex.dataobjects.Survey;
import com.ixnorex.dataobjects.SurveyQuestions;
import com.ixnorex.fragments.StatisticsFragment;
import com.ixnorex.fragments.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveysAdapter extends ArrayAdapter<Survey> {

    private static final String TAG = "CardArrayAdapter";
    /**
     * Only add() writes here; getCount, getItem and getView all read this list rather than the
     * parent's.
     */
    private List<Survey> survey_cardList = new ArrayList<Survey>();
    private Typeface face;
    private Context context;
    private Activity activity;
    private FragmentManager fm;
    private int FADE_DURATION = 1000;
    /**
     * The "userrecord" preferences that the click handler and move2WebView write the selected
     * survey into.
     */
    private SharedPreferences sp;
    private Typeface font_face;

    /**
     * Row views cached in the row tag; the split icon is not cached and is looked up on each
     * getView.
     */
    public static class SurveyViewHolder {
        public TextView votes, storename, created_at;
        public TextView survey_name;
        View surveyView;
    }

    public SurveysAdapter(Context context, int textViewResourceId, FragmentManager fm, Activity activity) {
        super(context, textViewResourceId);
        this.fm = fm;
        this.activity = activity;
        this.context = context;
        face = Typeface.createFromAsset(context.getAssets(),"Montserrat-Regular.ttf");
        font_face = Typeface.createFromAsset(context.getAssets(),"fontawesome-webfont.ttf");
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
    }

    /**
     * A single shared field that every getView call overwrites, so it is only valid during the
     * current call; the click listener does not use it.
     */
    private SurveyViewHolder  holder = new SurveyViewHolder();
    @Override
    public void add(Survey object) {
        survey_cardList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.survey_cardList.size();
    }

    @Override
    public Survey getItem(int index) {
        return survey_cardList.get(index);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View surveyView = convertView;
        // Inflates a new row and caches its views, or takes the holder from a recycled row's tag.
        if (surveyView == null ) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            surveyView = inflater.inflate(R.layout.survey_item_view, parent, false);
            holder = new SurveyViewHolder();
            holder.survey_name = (TextView) surveyView.findViewById(R.id.survey_name);
            holder.votes = (TextView) surveyView.findViewById(R.id.no_of_votes);
            holder.storename = (TextView) surveyView.findViewById(R.id.store_name);
            holder.created_at = (TextView) surveyView.findViewById(R.id.survey_created);
            surveyView.setTag(holder);
        } else {
           holder = (SurveyViewHolder) surveyView.getTag();
        }
        final Survey survey = survey_cardList.get(position);
        holder.survey_name.setText(Utilities.firstLetterUppercase(survey.getTitle()));
        holder.survey_name.setTypeface(face);
        // Looked up on every call because it is not in the holder.
        ImageView fork = (ImageView) surveyView.findViewById(R.id.split_fork);

        // Type "4" shows the split icon; other types set it to GONE so a recycled row does not
        // keep it.
        if(survey.getType().equals("4")){
            fork.setVisibility(View.VISIBLE);
        }
        else {
            fork.setVisibility(View.GONE);
        }
        holder.votes.setText(survey.getParticipants());
        holder.votes.setTypeface(face);
        // Turns the comma-separated active store ids into a label, with a database lookup for each
        // displayed row.
        holder.storename.setText(getStores(survey.getActiveStores()));
        holder.storename.setTypeface(face);
        holder.created_at.setGravity(Gravity.RIGHT);
        holder.created_at.setText(Utilities.getRelativeTime(survey.getCreated_at()));
        holder.created_at.setTypeface(face);
        // Runs on each getView, so redraws fade in again.
        setFadeAnimation(surveyView);

        surveyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Integer.parseInt throws NumberFormatException for an empty or non-numeric store
                // id, and nothing here catches it.
                int store_id =  Integer.parseInt(survey.getStore_id());
                int survey_id = survey.getId();
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("store_id",store_id);
                edit.putInt("survey_id", survey_id);
                edit.putString("survey_type", survey.getType());
                edit.putString("split_data", survey.getSplitData());

                // Stays empty unless the type is "4". For split data "12_A .-. 13_B" the parts are
                // "12_A" and "13_B", and the id is "12", the text before the first underscore of
                // the first part. The split data needs at least two parts, since index 1 is read.
                String split_survey_id = "";
                if(survey.getType().equals("4")){
                    String[] categeries = survey.getSplitData().split(" .-. ");
                    split_survey_id = categeries[0].split("_")[0];
                    String split_survey_id_1 = categeries[1].split("_")[0];
                }
                // Written even when empty, which clears the value left by a previously chosen
                // survey.
                edit.putString("split_survey_id", split_survey_id);
                edit.commit();
                edit.apply();
                // A non-zero connectivity status takes the web view path; zero means offline.
                if(Utilities.getConnectivityStatus(getContext()) != 0 )
                   move2WebView(store_id, survey_id, split_survey_id);
                else {
                    SurveyQuestionsTable sqTable = new SurveyQuestionsTable(getContext());
                    List<SurveyQuestions> sqs = sqTable.getSurveyQuestions(store_id, survey_id);
                    // offline: fall back to the stored statistics if questions are cached locally
                    if (sqs.size() > 0) {
                        Toast.makeText(getContext(), "No internet access, Normal view is displayed ", Toast.LENGTH_SHORT).show();
                        move2StatPage(store_id, survey_id);
                    }
                    else
                        Toast.makeText(getContext(), "Please ensure internet is accessing", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return surveyView;
    }

    /**
     * Opens StatisticsFragment for the survey with user_id 0 and an empty surveyed_time, on the
     * back stack.
     */
    private void move2StatPage(int store_id, int survey_id) {
        Fragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        args.putInt("store_id", store_id);
        args.putInt("survey_id", survey_id);
        args.putInt("user_id", 0);
        args.putString("surveyed_time", "");
        fragment.setArguments(args);
        fm.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation)
                .addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    /**
     * Runs after the click handler's commit, so the store_id of 0 written here replaces the real
     * id just saved. The survey id goes under both "survey" and "survey_id", and the filters are
     * reset to "Summary", "Overall", empty dates and no compare store before WebViewFragment
     * replaces the container.
     */
    private void move2WebView(int store_id, int survey_id, String split_survey_id) {
        Fragment fragment = new WebViewFragment();
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userlogin", true);
        edit.putInt("store_id", 0);
        edit.putInt("survey", survey_id);
        edit.putInt("survey_id", survey_id);
        edit.putString("compare_store_id", "");
        edit.putString("split_survey_id", split_survey_id);
        edit.putString("chart", "Summary");
        edit.putString("label", "Overall");
        edit.putString("fromDate", "");
        edit.putString("toDate", "");
        edit.putInt("user_id", 0);
        edit.putString("surveyed_time", "");
        edit.putString("layout_type", "WEB VIEW");
        edit.commit();
        edit.apply();
        fm.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation)
                .addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    /**
     * Decodes the whole array; returns null for bytes that are not an image, and a null array
     * throws when its length is read.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Same file-name rule: "uploads/u1/pic.jpg" yields "pic.jpg", which is appended to
     * ServerUrls.imagesGetUri and passed with the full URL to ImageSaver.
     */
    private void setUrlImage2ImageView(View v,String urlStr) {
        String imgName = urlStr.split("/")[urlStr.split("/").length-1];
        String imageUri = ServerUrls.imagesGetUri+imgName;
        ImageSaver imgSave = new ImageSaver(activity, v, imageUri);
        imgSave.execute(urlStr, imgName);
    }

    /**
     * Opacity goes from 0 to 1 over FADE_DURATION, 1000 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Grows from zero to full size about the view's centre.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Opens a StoresTable on each call and reads the store with this id.
     */
    private String getStoreName(String active_store_id){
        StoresTable storeTable  = new StoresTable(getContext());
        Stores store=storeTable.getStore(active_store_id);
        return store.getStoreName();
    }

    /* builds the store label from a comma-separated id list, skipping the first entry */
    private String getStores(String activeStores) {
        // Trace: "0,7" has two ids, so the label is the name of store "7". "0,7,9,11" has four,
        // giving that name plus "...&2 more". A single id, or an empty string (which splits to one
        // empty element), gives "inactive".
        List<String> active_store_ids = Arrays.asList(activeStores.split(","));
        String storeName="";
        if(active_store_ids.size() == 2) {
            storeName = getStoreName(active_store_ids.get(1));
            // A null name or the literal text "null" becomes "inactive".
            if(storeName != null && storeName.equals("null"))
                storeName= "inactive";
            else if(storeName == null || storeName.equals("null"))
                storeName= "inactive";
        }
        else if(active_store_ids.size() > 2) {
            storeName = getStoreName(active_store_ids.get(1));
            storeName +="...&" +(active_store_ids.size()-2)+" more";
            // A null name concatenates to "null...&2 more", which this check maps to "inactive";
            // so does any store name containing "null".
            if(storeName.contains("null"))
                storeName= "inactive";
        } else{
            storeName= "inactive";
        }
        return storeName;
    }
}
