/*
 * Shows per-question answer statistics for the survey selected in the "userrecord" preferences,
 * building every question card in code from locally stored survey and question rows. onCreate
 * reads the store, survey and split ids. onCreateView fills the header, wires the two-category
 * switch for split surveys and the pull-to-refresh handler, then calls loadStatisticsView. That
 * method rebuilds the parentView container through getStoreData, which adds one card per question
 * from getQuestionLayouts, each answer row pairing a caption with an animated colored bar.
 * createDialog separately lists all surveys in a dialog anchored below the header.
 */
package com.ixnorex.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.dataobjects.Survey;
import com.ixnorex.dataobjects.SurveyQuestions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that must be hosted by MainActivity, since onCreate casts the activity to it and
 * createDialog reads its toolbar. Shared fields such as face, params, statisticsView and
 * split_survey_id have to be set by onCreate and onCreateView before any view builder below runs.
 */
public class StatisticsFragment extends Fragment {
    /**
     * Host callback used by onButtonPressed, which forwards only while this is non-null; onDetach
     * clears it.
     */
    private OnFragmentInteractionListener mListener;
    MainActivity activity;
    SurveysTable stable;
    View statisticsView;
    Typeface face, font_face;
    Survey survey;
    LinearLayout.LayoutParams params;
    LinearLayout parentLayout;
    TextView survey_title,participants;
    LinearLayout splitLayout;
    /**
     * Bar colors picked by an option's position in its question, so index 0 colors the first
     * answer row. There are twelve entries, so a question whose options or labels go past index 11
     * has no color to use.
     */
    String[] colors = new String[] {"#34B2E4","#065381","#E34856","#FE912A","#3F51B5","#009688","#607D8B","#795548","#9E9E9E","#9E9E9E","#F3614A","#666666"};
    /**
     * Vertical offset of the survey dialog, computed in createDialog from the header row height
     * plus the toolbar height.
     */
    int dialogTopMargin;
    SurveysTable surveysTable;
    SharedPreferences sp;

    ArrayList<String> storeIds = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();
    /**
     * Ids are kept as strings because the question and survey tables are queried with strings; the
     * int preferences are turned into text, so an unset id becomes "0".
     */
    String activeStoreId = "";
    String activeSurveyId= "";
    String activeUserId = "0";
    /**
     * "0" stands for no chosen category; for a split survey onCreateView replaces it with a real
     * category id before the first load.
     */
    String split_survey_id = "0";
    String activeSurveyedDate = null;
    List<Survey> surveys;

    Button survey_dropdown_icon;



    /**
     * Reads the saved selection from the "userrecord" preferences before any view exists, so
     * onCreateView and the click handlers can use the ids as plain fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        face = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
        // The cast throws ClassCastException if the host is any other activity; the reference is
        // later used for its window and toolbar in createDialog.
        activity = (MainActivity) getActivity();
        activity.menuTypeSelection(new StatisticsFragment());

        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        // getInt with default 0 means a missing key yields the string "0", not an exception.
        activeStoreId = sp.getInt("store_id",0)+"";
        activeSurveyId = sp.getInt("survey_id",0)+"";
        // When "survey_id" is missing or stored as 0 the id falls back to the "survey" key, which
        // itself defaults to 0.
        if(activeSurveyId.equals("0")){
            activeSurveyId = sp.getInt("survey",0)+"";
        }
        // Unlike the other ids this one is stored as a string, matching how the category click
        // handlers save it.
        split_survey_id = sp.getString("split_survey_id","0");
        // Shared full-width, wrap-height params that the row builders below attach to many views.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Inflates the layout, fills the header from the selected survey, configures the
     * split-category switch and pull-to-refresh, and finally builds the statistics list. Views,
     * listeners and the first load are all rebuilt every time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font_face = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Kept in a field because createDialog queries it again, so createDialog only works after
        // this method has run.
        surveysTable = new SurveysTable(getContext());
        // Views, listeners and the first load are built each time the view is created.
            statisticsView = inflater.inflate(R.layout.fragment_statistics, container, false);
            splitLayout = (LinearLayout) statisticsView.findViewById(R.id.splitLayout);
            survey_title = (TextView) statisticsView.findViewById(R.id.survey_title);
            participants = (TextView) statisticsView.findViewById(R.id.participants);


            try {
                surveys = surveysTable.getSurvey();
                // When no survey matches the id, the title and participant views keep their layout
                // text and the split section is left untouched.
                survey = surveysTable.getSurveyById(activeSurveyId);
                if (survey != null) {
                    survey_title.setText(Utilities.firstLetterUppercase(survey.getTitle().trim()));
                    participants.setText(survey.getParticipants());

                    // Type "4" is a split survey: split data holds categories separated by " .-.
                    // ", each written as id_name. For "12_Men .-. 13_Women", categeries is
                    // {"12_Men","13_Women"}, cat1 is "Men", cat2 is "Women", and the ids are "12"
                    // and "13". Fewer than two entries, or an entry without "_", throws
                    // ArrayIndexOutOfBoundsException.
                    if(survey.getType().equals("4")){
                        splitLayout.setVisibility(View.VISIBLE);
                        final String split_data = survey.getSplitData();
                        final String[] categeries = split_data.split(" .-. ");
                        ((TextView)splitLayout.getChildAt(0)).setText(survey.getTitle());
                        // Only the text between the first and second underscore is shown, so
                        // "12_Young_Men" displays as "Young".
                        String cat1 = categeries[0].split("_")[1];
                        String cat2 = categeries[1].split("_")[1];
                        // The selected category gets text_color with black text and the other gets
                        // nav_text_color with white text. If the stored id matches neither entry
                        // (such as "0"), the second one is shown selected and its questions load.
                        if(categeries[0].split("_")[0].equals(split_survey_id)){
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setBackgroundResource(R.color.text_color);
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.colorBlack));
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setBackgroundResource(R.color.nav_text_color);
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setTextColor(getResources().getColor(R.color.white_color));

                        }
                        else {
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setBackgroundResource(R.color.nav_text_color);
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.white_color));
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setBackgroundResource(R.color.text_color);
                            ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setTextColor(getResources().getColor(R.color.colorBlack));
                            // The fallback selection is also written to the field, so the first
                            // loadStatisticsView queries the second category's questions.
                            split_survey_id = categeries[1].split("_")[0];

                        }
                        ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setText(cat1);
                        ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setBackgroundResource(R.color.text_color);
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.colorBlack));
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setBackgroundResource(R.color.nav_text_color);
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setTextColor(getResources().getColor(R.color.white_color));
                                // Clicking the first category restyles both tabs, switches the
                                // field to that category's id, rebuilds the list and then stores
                                // the id so the next onCreate restores this choice.
                                split_survey_id = categeries[0].split("_")[0];
                                Toast.makeText(getContext(),"store_id:"+activeStoreId+"  survey_id:"+activeSurveyId+"  split_survey_id:"+ split_survey_id+ "   split_data:"+split_data,Toast.LENGTH_SHORT).show();
                                // The reload reads split_survey_id from the field, so it takes
                                // effect before the preference is written below.
                                loadStatisticsView();
                                // Preferences are fetched again from the current activity rather
                                // than the instance read in onCreate.
                                sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit  = sp.edit();
                                edit.putString("split_survey_id",split_survey_id);
                                edit.apply();
                                edit.commit();
                            }
                        });

                        ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setText(cat2);
                        ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setBackgroundResource(R.color.nav_text_color);
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.white_color));
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setBackgroundResource(R.color.text_color);
                                ((TextView)((LinearLayout)splitLayout.getChildAt(1)).getChildAt(1)).setTextColor(getResources().getColor(R.color.colorBlack));
                                // Mirror of the first tab's handler: selects the second category,
                                // reloads the list and saves the id for later visits.
                                split_survey_id = categeries[1].split("_")[0];
                                Toast.makeText(getContext(), "store_id:" + activeStoreId + "  survey_id:" + activeSurveyId + "  split_survey_id:" + split_survey_id + "   split_data:" + split_data, Toast.LENGTH_SHORT).show();
                                loadStatisticsView();

                                sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("split_survey_id", split_survey_id);
                                edit.apply();
                                edit.commit();

                            }
                        });


                    }else{
                        // Any other survey type hides the category switch and resets the id to
                        // "0"; the stored preference is left as it was.
                        splitLayout.setVisibility(View.GONE);
                        split_survey_id = "0";
                    }
                }

            } catch (ParseException e) {
                // ParseException from the survey table only skips the header setup; the refresh
                // handler and the list load below still run.
                e.printStackTrace();
            }





            // Pull-to-refresh swaps this fragment out instead of reloading it in place.
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) statisticsView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            swipeRefreshLayout.setRefreshing(true);
                            // The swap runs in a posted Runnable so the refreshing spinner set
                            // just above is drawn before the transaction.
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A connectivity status of 0 shows a toast and replaces this
                                    // screen with a fresh StatisticsFragment; any other status
                                    // opens WebViewFragment. Both transactions go on the back
                                    // stack, so each pull adds one entry.
                                    if(Utilities.getConnectivityStatus(getContext())==0){
                                        Toast.makeText(getContext(),"No internet access, Normal view is displayed ", Toast.LENGTH_SHORT).show();
                                        Fragment fragment = new StatisticsFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation);
                                        transaction.addToBackStack(null).replace(R.id.container, fragment).commit();
                                    }else{
                                        Fragment fragment = new WebViewFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation);
                                        transaction.addToBackStack(null).replace(R.id.container, fragment).commit();


                                    }


                                    // The spinner is stopped right after the commit is scheduled,
                                    // not when the new fragment finishes loading.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
            );

            // Runs after the split section has settled split_survey_id, so the first list shows
            // the highlighted category.
            loadStatisticsView();

        // The view returned here is kept in statisticsView, which loadStatisticsView searches for
        // parentView on every later reload.
        return statisticsView;
    }

    /**
     * Refreshes the header from the database and replaces the list's contents with a freshly built
     * block, using the current activeStoreId, activeSurveyId and split_survey_id fields. Called on
     * first load and after each category click.
     */
    private void loadStatisticsView(){

        try {
            SurveysTable surveysTable = new SurveysTable(getContext());

            // These locals shadow the fields of the same names, so the field survey keeps the
            // value read in onCreateView.
            Survey survey = surveysTable.getSurveyById(activeSurveyId);
            if (survey != null) {
                survey_title.setText(Utilities.firstLetterUppercase(survey.getTitle().trim()));
                participants.setText(survey.getParticipants());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        parentLayout = (LinearLayout) statisticsView.findViewById(R.id.parentView);
        // Clearing first keeps a category switch from stacking a second block under the old one.
        parentLayout.removeAllViews();
        parentLayout.addView(getStoreData(activeStoreId, activeSurveyId,split_survey_id));

    }

    /**
     * Loads the questions for the survey and category and stacks one card per question in a
     * vertical layout, numbering them from 1 in list order. An empty result gives an empty layout,
     * so the screen shows no cards.
     */
    private View getStoreData(String storeId, String surveyId,String split_survey_id ) {
        SurveyQuestionsTable sqTable = new SurveyQuestionsTable(getContext());
        LinearLayout surveyLayout = new LinearLayout(getContext());
        surveyLayout.setOrientation(LinearLayout.VERTICAL);
        surveyLayout.setLayoutParams(params);

        // The split id narrows the query to the selected category of a split survey.
        List<SurveyQuestions> sqs = sqTable.getSurveyQuestions(surveyId,split_survey_id);
        if(sqs.size()>0) {
            for (int i = 0; i < sqs.size(); i++) {
                SurveyQuestions sq = sqs.get(i);
                surveyLayout.addView(getQuestionLayouts(sq,i+1));
            }
        }
        return surveyLayout;
    }
    /**
     * Builds one question card: a header row with the number badge and the question title, then
     * one bar row per answer option, or per label of each sub-question for grid types. Bar data
     * comes from the question's answers JSON, looked up by option text or by fixed keys depending
     * on the type.
     */
    private View getQuestionLayouts(SurveyQuestions sq,int qno) {

        LinearLayout.LayoutParams QSparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        QSparams.setMargins(10,5,10,5);
        LinearLayout questionLayout = new LinearLayout(getContext());
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.setLayoutParams(QSparams);
        questionLayout.setPadding(5,5,5,5);
        questionLayout.setBackgroundResource(R.drawable.rounded_edge_survey_bg);



        // Header row holding the number badge on the left and the question title after it.
        LinearLayout questionTextLayout = new LinearLayout(getContext());
        questionTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        questionTextLayout.setLayoutParams(params);

        TextView qNo = new TextView(getContext());
        qNo.setText(""+qno);
        qNo.setLayoutParams(lparams);
        qNo.setBackgroundResource(R.drawable.qs_circle_bg);
        qNo.setTextColor(getResources().getColor(R.color.theme_red));
        qNo.setPadding(10,0,10,0);


        TextView question = new TextView(getContext());
        question.setTypeface(face);
        question.setPadding(5, 10, 5, 10);
        question.setLayoutParams(params);
        question.setText(sq.getTitle());
        question.setTextColor(getResources().getColor(R.color.surveys_text_color));
        question.setTextSize(18);
        question.setLayoutParams(rparams);

        questionTextLayout.addView(qNo);
        questionTextLayout.addView(question);


        // Container for the bar rows; all rows of this question are added here before it joins the
        // card.
        LinearLayout progressLayout = new LinearLayout(getContext());
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setLayoutParams(params);
        setLayoutAttributes(progressLayout);

        try {
            // For types 0 to 4 and 6 to 9 this is the parsed options list; only those branches
            // below read it.
            JSONArray opArray = getJSONArray(sq);
            // Answers map each option text or key to an object with string fields "percentage" and
            // "votes".
            JSONObject opPercentages = new JSONObject(sq.getAnswers_data());

            // Choice types 0 to 4: every element of the options array is parsed again as an object
            // and its "option" text is the key into the answers. For options
            // [{"option":"Yes"},{"option":"No"}] and answers
            // {"Yes":{"percentage":"60","votes":"3"},"No":{"percentage":"40","votes":"2"}}, two
            // bars are added: Yes at 60 percent, No at 40.
            if (sq.getType().equals("0") || sq.getType().equals("1") || sq.getType().equals("2") || sq.getType().equals("3")|| sq.getType().equals("4")) {
                for (int i = 0; i < opArray.length(); i++) {
                    JSONObject option = new JSONObject(opArray.getString(i));
                    String optionText = option.getString("option");
                    JSONObject percentageObj = opPercentages.getJSONObject(optionText);
                    String percentage = percentageObj.getString("percentage");
                    String votes = percentageObj.getString("votes");
                    progressLayout.addView(singleOptionProgessBarLayout(optionText,percentage,votes,sq.getType(),colors[i]));
                }
            }
            else if(sq.getType().equals("5")){
                // Star Rating

                String[] keys = new String[]{"0.5","1","1.5","2","2.5","3","3.5","4","4.5","5"};
                // Star ratings ignore the options list and always show ten rows, 0.5 to 5 in half
                // steps; the answers must contain every one of these keys or a JSONException ends
                // the card.
                for(int x=0;x<keys.length;x++){
                    String optionText = keys[x];
                    JSONObject percentageObj = opPercentages.getJSONObject(optionText);
                    String percentage = percentageObj.getString("percentage");
                    String votes = percentageObj.getString("votes");
                    progressLayout.addView(singleOptionProgessBarLayout(optionText,percentage,votes,sq.getType(),colors[x]));
                }
            }
            else if(sq.getType().equals("10")){
                // Number Rating

                String[] keys = new String[]{"1","2","3","4","5"};
                // Number ratings always show five rows keyed "1" to "5", each of which must be
                // present in the answers.
                for(int x=0;x<keys.length;x++){
                    String optionText = keys[x];
                    JSONObject percentageObj = opPercentages.getJSONObject(optionText);
                    String percentage = percentageObj.getString("percentage");
                    String votes = percentageObj.getString("votes");
                    progressLayout.addView(singleOptionProgessBarLayout(optionText,percentage,votes,sq.getType(),colors[x]));
                }
            }
            else if (sq.getType().equals("6") || sq.getType().equals("7") || sq.getType().equals("8") || sq.getType().equals("9")) {
                LinearLayout gridOpLayout = new LinearLayout(getContext());
                gridOpLayout.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < opArray.length(); i++) {
                    JSONObject option = new JSONObject(opArray.getString(i));
                    String optionText = option.getString("option");

                    TextView subQuestion = new TextView(getContext());
                    subQuestion.setText(optionText);
                    subQuestion.setTextSize(18);
                    subQuestion.setTextColor(getResources().getColor(R.color.surveys_text_color));
                    subQuestion.setPadding(5, 30, 5, 0);
                    subQuestion.setLayoutParams(params);
                    subQuestion.setGravity(Gravity.CENTER);
                    progressLayout.addView(subQuestion);

                    JSONArray opJsonArray = opPercentages.getJSONArray(optionText);
                    JSONObject opObj = opJsonArray.getJSONObject(0);

                    // The label set depends on the type: types 6 and 8 use numeric labels, while
                    // types 7 and 9 use five word labels that getStarOptionQuote does not match.
                    String lable[]=null;
                    switch(sq.getType()){
                        case "6":
                            // number rating
                                lable = new String[]{"1","2","3","4","5"};
                            break;
                        case "7":
                            lable = new String[]{"Poor","Bad","Good","Very Good","Excellent"};
                            break;
                        case "8":
                            lable = new String[]{"1 / 10","2 / 10","3 / 10","4 / 10","5 / 10","6 / 10","7 / 10","8 / 10","9 / 10","10 / 10"};
                            break;
                        case "9":
                            lable = new String[]{"Poor","Bad","Good","Very Good","Excellent"};
                            break;
                    }
                    if(lable != null){
                        for(int l=0;l<lable.length;l++){
                            JSONObject percentageObj = opObj.getJSONObject(lable[l]);
                            String percentage = percentageObj.getString("percentage");
                            String votes = percentageObj.getString("votes");
                            // The caption is glued directly to the label: "3 / 10" becomes "3 /
                            // 10- Average" and "2" becomes "2- Good", while "Poor" gains nothing.
                            progressLayout.addView(singleOptionProgessBarLayout(lable[l] + getStarOptionQuote(lable[l]),percentage,votes,sq.getType(),colors[l]));
                        }
                    }
                }
            }
            // Header and bars are attached only after every option parsed; any JSONException skips
            // both, leaving a card with just its background.
            questionLayout.addView(questionTextLayout);
            questionLayout.addView(progressLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return questionLayout;
    }

    /**
     * Inner padding shared by the bar containers.
     */
    private void setLayoutAttributes(View v){
        v.setPadding(20,10,20,10);
    }
    /**
     * Returns the options to render for a question. Types 0 to 4 and 6 to 9 parse the stored
     * options text; type 5 builds eleven entries "0.0" to "5.0" in steps of 0.5; type 10 builds
     * six numeric entries 0.0 to 5.0. Any other type returns null.
     */
    private JSONArray getJSONArray(SurveyQuestions sq) throws JSONException {
        JSONArray opArray = null;
        if (sq.getType().equals("0") || sq.getType().equals("1") || sq.getType().equals("2") || sq.getType().equals("3")|| sq.getType().equals("4") ||
                sq.getType().equals("6") || sq.getType().equals("7")|| sq.getType().equals("8")|| sq.getType().equals("9") ) {
            opArray = new JSONArray(sq.getOptions());

        }
        else if(sq.getType().equals("5")){
            opArray = new JSONArray();
            // Steps of 0.5 are exact in binary, so the loop stops exactly at 5.0 and i+"" yields
            // text such as "2.5".
            for(double i=0.0;i<=5.0;i=i+0.5){
                JSONObject obj  = new JSONObject();
                obj.put("option",i+"");
                opArray.put(obj);
            }

        }
        else if(sq.getType().equals("10")){
            opArray = new JSONArray();
            for(double i=0.0;i<=5.0;i=i+1.0){
                JSONObject obj  = new JSONObject();
                obj.put("option",i);
                opArray.put(obj);
            }

        }

        return opArray;
    }

    /**
     * One answer row: a caption over a colored bar. Star ratings append "* " and a caption, so
     * "3.5" becomes "3.5* - Awesome"; number ratings append "/5 ", so "4" becomes "4/5 -
     * Gorgeous".
     */
    private View singleOptionProgessBarLayout(String optionText, String percentage, String votes,String type,String colr){
        LinearLayout singleoptionProgress = new LinearLayout(getContext());
        if(type.equals("5"))
            optionText = optionText + "* "+getStarOptionQuote(optionText);
        if(type.equals("10"))
            optionText = optionText + "/5 "+getStarOptionQuote(optionText);

        TextView optionTextView = new TextView(getContext());
        optionTextView.setText(optionText);
        optionTextView.setTypeface(face);
        optionTextView.setLayoutParams(params);
        singleoptionProgress.setOrientation(LinearLayout.VERTICAL);
        if(type.equals("5") || type.equals("10")){
            // A minimum width keeps the short rating captions from collapsing.
            optionTextView.setMinWidth(90);
        }
        singleoptionProgress.setGravity(Gravity.CENTER_VERTICAL);
        singleoptionProgress.addView(optionTextView);
        // The percentage text is parsed here; a non-numeric value throws NumberFormatException,
        // which the JSONException handler in getQuestionLayouts does not catch.
        singleoptionProgress.addView(progressBarPercentage(Float.valueOf(percentage),votes,colr));
        singleoptionProgress.setPadding(0,0,0,20);
        return singleoptionProgress;
    }

    private String getNumberOptionQuote(String optionText) {
        String caption ="";
        switch (optionText) {
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
            case "5":
                break;
            default:
                break;
        }
        return caption;
    }

    /**
     * Turns a rating label into a caption prefixed with "- ", or "" when nothing matches. Plain
     * numbers are ranked on a ten-step scale where whole numbers take odd ranks and halves even
     * ones, so "0.5" is Worst, "1" is Bad and "5" is Marvellous. Labels of the form "n / 10" take
     * rank n - 1, so "3 / 10" is Average.
     */
    private String getStarOptionQuote(String optionText) {
        int index = -1;
        String caption ="";
        // Labels such as "Poor" or "0.0" match no case, leave the index at -1 and get an empty
        // caption.
        if(!optionText.contains("/")){
            switch (optionText) {
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 3;
                    break;
                case "3":
                    index = 5;
                    break;
                case "4":
                    index = 7;
                    break;
                case "5":
                    index = 9;
                    break;
                case "0.5":
                    index = 0;
                    break;
                case "1.5":
                    index = 2;
                    break;
                case "2.5":
                    index = 4;
                    break;
                case "3.5":
                    index = 6;
                    break;
                case "4.5":
                    index = 8;
                    break;
            }
            switch (index) {
                case 0:
                    caption = "Worst";
                    break;
                case 1:
                    caption = "Bad";
                    break;
                case 2:
                    caption = "Average";
                    break;
                case 3:
                    caption = "Good";
                    break;
                case 4:
                    caption = "Very Good";
                    break;
                case 5:
                    caption = "Smart";
                    break;
                case 6:
                    caption = "Awesome";
                    break;
                case 7:
                    caption = "Gorgeous";
                    break;
                case 8:
                    caption = "Fantastic";
                    break;
                case 9:
                    caption = "Marvellous";
                    break;
            }
        }
        else if(optionText.contains("/")){
            switch (optionText) {
                case "1 / 10":
                    index = 0;
                    break;
                case "2 / 10":
                    index = 1;
                    break;
                case "3 / 10":
                    index = 2;
                    break;
                case "4 / 10":
                    index = 3;
                    break;
                case "5 / 10":
                    index = 4;
                    break;
                case "6 / 10":
                    index = 5;
                    break;
                case "7 / 10":
                    index = 6;
                    break;
                case "8 / 10":
                    index = 7;
                    break;
                case "9 / 10":
                    index = 8;
                    break;
                case "10 / 10":
                    index = 9;
                    break;
            }
            switch (index) {
                case 0:
                    caption = "Worst";
                    break;
                case 1:
                    caption = "Bad";
                    break;
                case 2:
                    caption = "Average";
                    break;
                case 3:
                    caption = "Good";
                    break;
                case 4:
                    caption = "Very Good";
                    break;
                case 5:
                    caption = "Smart";
                    break;
                case 6:
                    caption = "Awesome";
                    break;
                case 7:
                    caption = "Gorgeous";
                    break;
                case 8:
                    caption = "Fantastic";
                    break;
                case 9:
                    caption = "Marvellous";
                    break;
            }
        }
        else{
            switch (optionText) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                case "8":
                    index = 7;
                    break;
                case "9":
                    index = 8;
                    break;
                case "10":
                    index = 9;
                    break;
            }
            switch (index) {
                case 0:
                    caption = "Worst";
                    break;
                case 1:
                    caption = "Bad";
                    break;
                case 2:
                    caption = "Average";
                    break;
                case 3:
                    caption = "Good";
                    break;
                case 4:
                    caption = "Very Good";
                    break;
                case 5:
                    caption = "Smart";
                    break;
                case 6:
                    caption = "Awesome";
                    break;
                case 7:
                    caption = "Gorgeous";
                    break;
                case 8:
                    caption = "Fantastic";
                    break;
                case 9:
                    caption = "Marvellous";
                    break;
            }
        }
        // The dash separator is added only when a caption was found, so unmatched labels get
        // nothing appended.
        if(!caption.equals("")){
            caption = "- " + caption;
        }
        return caption;
    }

    private View optionVoteLayout(String optionText, String percentage,String colr){
        LinearLayout voteLayout = new LinearLayout(getContext());
        voteLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams verticalBarLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                40);
        verticalBarLp.setMargins(5,0,5,-30);
        TextView percentageView = new TextView(getContext());
        voteLayout.addView(percentageView);
        percentageView.setTypeface(face);
        percentageView.setText(percentage+" % ");
        setAttributes(percentageView);
        percentageView.setWidth(10);

        TextView verticalBar1 =new TextView(getContext());
        voteLayout.addView(verticalBar1);
        verticalBar1.setWidth(5);
        verticalBar1.setHeight(30);
        verticalBar1.setGravity(Gravity.CENTER_VERTICAL);
        verticalBar1.setPadding(20,0,20,0);
        verticalBar1.setBackgroundResource(R.color.floral_text_color);
        verticalBar1.setLayoutParams(verticalBarLp);


        TextView votes = new TextView(getContext());
        voteLayout.addView(votes);
        votes.setTypeface(face);
        votes.setText("( 20 Votes )");
        setAttributes(votes);
        percentageView.setWidth(150);

        TextView verticalBar2 = new TextView(getContext());
        voteLayout.addView(verticalBar2);
        verticalBar2.setWidth(8);
        verticalBar2.setHeight(30);
        verticalBar2.setGravity(Gravity.CENTER_VERTICAL);
        verticalBar2.setPadding(20,0,20,0);
        verticalBar2.setBackgroundColor(Color.parseColor(colr));
        verticalBar2.setLayoutParams(verticalBarLp);

        TextView optionTextView = new TextView(getContext());
        voteLayout.addView(optionTextView);
        optionTextView.setTypeface(face);
        optionTextView.setText(optionText);

        return voteLayout;
    }
    private void setAttributes(TextView v ){
        v.setPadding(10,5,10,5);
        v.setTextColor(getResources().getColor(R.color.feedbuck_filter_text_color));
    }

    private void renderResult(){
    }


    /**
     * Builds the bar for one option: a colored strip with a full-width vote label stacked over it
     * in a FrameLayout. The bar can grow to half of the screen width less 80 px. With a 1080 px
     * display, width is 1000, maxWidth is 500, and 60 percent animates from 0 to 300 px.
     */
    private View progressBarPercentage(float optionPercentage , String vote, String colr) {
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        width = width - 80;

        FrameLayout progressframe = new FrameLayout(getContext());

        TextView progressView = new TextView(getContext());
        progressView.setBackgroundColor(Color.parseColor(colr));
        progressView.setGravity(Gravity.TOP);
        // width * 50 / 100 is integer arithmetic, so for an odd width such as 1001 the half rounds
        // down to 500 and maxWidth becomes 501.
        float maxWidth = width - width * 50 / 100;
        float percentageWidth = maxWidth * optionPercentage / 100;
        // The animator drives TextView.setWidth through the "width" property over one second,
        // starting as soon as the row is built.
        ObjectAnimator animWidth = ObjectAnimator.ofInt(progressView, "width", 0, (int) percentageWidth);
        animWidth.setDuration(1000);
        animWidth.start();

        // The label is added after the strip, so the frame draws it on top, for example "( 3 Votes
        // ) | 60.0%", since the float prints with a decimal.
        TextView votes = new TextView(getContext());
        LinearLayout.LayoutParams voteParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        voteParam.setMargins(-progressView.getWidth(), 0, 0, 0);
        votes.setLayoutParams(voteParam);
        votes.setTypeface(face);
        votes.setText("( " + vote + " Votes ) | " + optionPercentage + "%");
        votes.setPadding(10, 2, 10, 2);
        votes.setWidth(width);
        votes.setBackgroundResource(R.drawable.progressbar_bg);
        votes.setGravity(Gravity.CENTER);
        progressframe.addView(progressView);
        progressframe.addView(votes);

        TextView percentage = new TextView(getContext());
        percentage.setTypeface(face);
        percentage.setText(optionPercentage+"%");
        percentage.setPadding(10,20,10,20);

        horizontalLayout.addView(progressframe);
        return horizontalLayout;
    }
    /**
     * Returns a value in min to max inclusive. For randInt(1, 6), nextInt(6) gives 0 to 5 and
     * adding 1 shifts that to 1 to 6.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is exclusive of the top value, so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }


    /**
     * Forwards the uri to the host only while a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback a host implements to receive uris from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Picks a text color for the given bar color. It returns white only for the darker palette
     * entries and only when percentageWidth is over 40; otherwise it returns surveys_text_color.
     * "#3F51B5" with 55 gives white, and with 30 the default.
     */
    public int getColor(String colr , float percentageWidth){
        int color = getResources().getColor(R.color.surveys_text_color);
        if(colr.equals("#065381")|| colr.equals("#3F51B5")||
            colr.equals("#9E9E9E")|| colr.equals("#9E9E9E")||
            colr.equals("#666666")){
            if(percentageWidth > 40)
                color = Color.parseColor("#FFFFFF");
        }


        return color;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        renderResult();
    }

    /**
     * Shows every stored survey as a row in a scrolling dialog pinned to the top right below the
     * header. Needs onCreateView to have run, since it uses surveysTable and survey_title.
     * Clicking a row only dismisses the dialog.
     */
    public Dialog createDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity() );
        final Dialog dialog = builder.create();


        // A ParseException leaves this list empty, so the dialog shows the "No more surveys"
        // message.
        List<Survey> surveys = new ArrayList<>();
        try {
            surveys = surveysTable.getSurvey();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        if(surveys.size()>0) {
            for (int i = 0; i < surveys.size(); i++) {
                Survey survey = surveys.get(i);
                View surveyView = LayoutInflater.from(getContext()).inflate(R.layout.survey_view, null);

                ((TextView) surveyView.findViewById(R.id.survey_title)).setText(Utilities.firstLetterUppercase(survey.getTitle()));
                ((TextView) surveyView.findViewById(R.id.participants)).setText(survey.getParticipants());
                surveyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                layout.addView(surveyView);
            }
        }else{
            TextView tv = new TextView(getContext());
            tv.setText("No more surveys to display");
            layout.addView(tv);
        }
        scrollView.addView(layout);

        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The scroll view spans the visible display frame's width and is 200 px high.
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(displayRectangle.width(), 200));
        // Showing first creates the AlertDialog's own layout, so the setContentView call that
        // follows replaces it instead of being replaced by it.
        dialog.show();
        dialog.setContentView(scrollView);

        // Dialog window sits at the top right, stretches across the screen and is 400 px tall.
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Both heights are 0 until laid out. With a 120 px header row and a 150 px toolbar, y
        // becomes 245.
        dialogTopMargin =  ((LinearLayout)survey_title.getParent()).getHeight() + activity.toolbar.getHeight();
        wlmp.x = -20;
        wlmp.y = dialogTopMargin-25;
        wlmp.width = ViewGroup.LayoutParams.FILL_PARENT;
        wlmp.height = 400;
        wlmp.horizontalMargin = 0;
        dialog.getWindow().setAttributes(wlmp);
        return dialog;
    }
}
