/*
 * Shows a survey report as either a chart page in a WebView or a paged list of comments, under a
 * header with the survey title, participant count, split-survey tabs and a sliding store picker.
 * Report parameters live in the "userrecord" SharedPreferences. Click handlers write them there
 * and call loadWebView, which rereads them and picks chart or comment mode from "layout_type".
 * Chart mode loads the URL from getUrl, starts a question-answer fetch and a re-login whose reply
 * rewrites the local merchant, store and survey tables. Comment mode posts through ApiCallHelper,
 * and handleApiResponce appends each page of ten.
 */
package com.ixnorex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.CustomScrollView;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.ScrollViewListener;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.adapter.CommentsArrayAdapter;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.database.MerchantTable;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.dataobjects.Merchant;
import com.ixnorex.dataobjects.Stores;
import com.ixnorex.dataobjects.Survey;
import com.ixnorex.dataobjects.SurveyQuestions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the survey dropdown button and as the scroll listener of the
 * comment list's parent scroll view. onItemClick swaps in a fresh instance of this fragment with
 * empty arguments.
 */
public class WebViewFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, ScrollViewListener {

    /**
     * Static, and reassigned from the same "userrecord" file by most methods before use, so every
     * read sees the latest values written by any instance.
     */
    private static SharedPreferences sp;
    MainActivity activity;
    /**
     * Store id from preferences; 0 selects the "All Stores" chip built by getStoreList.
     */
    int store_id;
    int survey_id, user_id;
    String surveyed_time, label, fromDate, toDate;
    /**
     * A blank, empty or null value means single-store mode; anything else switches getUrl to the
     * landscape comparison chart.
     */
    String compare_store_id;
    /**
     * Id of the selected half of a split survey; both "" and "0" are treated as "not a split
     * survey" by addNewFeatuere, loadWebView and createDialog.
     */
    String split_survey_id;
    List<Survey> surveys;
    Survey survey;
    SurveysTable surveysTable;
    WebViewCommentHolder holder;
    CustomProgressDialog pd;
    /**
     * Number of chips in the store strip: store count plus one when there are several stores (for
     * "All Stores"), 1 for a single store, 0 for none. A value of 1 or less keeps the strip
     * hidden.
     */
    int store_size;
    /**
     * Parallel to the chips: each build inserts its ids at the front of the list, so indexes 0 to
     * n always match the chips just built, with 0 standing for "All Stores".
     */
    List<Integer> store_ids;
    Typeface font_face;
    /**
     * Hold the state flipped by optionsWindowAnimation and animate_stores_window; true means the
     * panel has been translated by its offset, false means it sits at its layout position.
     */
    boolean isShow_stores = false, isShow_OpWindow = false;
    int windowheight = 0;
    /**
     * Width available to the store strip, set in addNewFeatuere; chips get a third of it as
     * minimum width and the strip slides by it less 30dp.
     */
    int finalWidth = 0;
    /**
     * Overwritten by intialiseSharedPreference, whose default is "Summary", before any URL is
     * built.
     */
    String chart = "Pie";
    String split_data;
    /**
     * Offset sent with the next comment request; reset to 0 on each comment reload and advanced by
     * 10 each time a page is requested.
     */
    int off_set = 0;
    /**
     * Cleared when a comment page comes back empty, which stops onScrollChanged from requesting
     * more until loadWebView resets it.
     */
    boolean loadMoreComments = true;
    int merchantId;


    /**
     * Credentials replayed by LoginTask on every chart load; user is the stored email, or the
     * mobile number when the email is empty.
     */
    String user, pwd;

    /**
     * Header height in pixels computed by addNewFeatuere; createDialog works out its own offset
     * instead of reading this.
     */
    int dialogTopMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read here, before onCreateView, because addNewFeatuere and the
        // split-survey header need split_survey_id and survey_id already loaded.
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        activity.menuTypeSelection(new WebViewFragment());
        activity.redirectNoInternetConnection();
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        intialiseSharedPreference();
        String email = sp.getString("merchant_email", "");
        String mobile = sp.getString("merchant_mobile", "");
        pwd = sp.getString("password","");

        // The login name falls back to the mobile number only when no email is stored; an empty
        // mobile then yields an empty user name.
        if (email.equals(""))
            user = mobile;
        else
            user = email;

        store_ids = new ArrayList<>();
        // Starts unlocked so the first loadWebView call may request the chart page.
        web_view_already_requested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The icon font draws the arrow glyphs on the store and options toggle buttons.
        font_face = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        surveysTable = new SurveysTable(getContext());
        pd = new CustomProgressDialog(getContext());
        pd.setCancelable(false);

        // All view lookups go into this holder so later callbacks and inner classes reach the
        // widgets without further findViewById calls.
        holder = new WebViewCommentHolder();

            holder.webViewPage = inflater.inflate(R.layout.web_view, container, false);
            holder.top_layout = (RelativeLayout) holder.webViewPage.findViewById(R.id.top_layout);
            holder.top = (LinearLayout) holder.webViewPage.findViewById(R.id.web_top);
            holder.splitLayout = (LinearLayout) holder.webViewPage.findViewById(R.id.splitLayout);
            holder.survey_title = (TextView) holder.webViewPage.findViewById(R.id.survey_title);
            holder.participants = (TextView) holder.webViewPage.findViewById(R.id.participants);

            // Must run before the survey block below, which changes the visibility of
            // holder.store_compare bound here.
            addNewFeatuere();

            try {

                surveys = surveysTable.getSurvey();
                // surveys holds every locally cached survey for the picker dialog; survey is the
                // one being reported, looked up by the id read from preferences.
                survey = surveysTable.getSurveyById(survey_id + "");
                if (survey != null) {

                    holder.survey_title.setText(Utilities.firstLetterUppercase(survey.getTitle().trim()));
                    holder.participants.setText(survey.getParticipants());

                    // Type "4" marks a split survey. Its split data, as built by
                    // LoginTask.saveStores, looks like "12_Men .-. 13_Women", which gives ids "12"
                    // and "13" and tab labels "Men" and "Women". Only the first two halves are
                    // read.
                    if (survey.getType().equals("4")) {
                        holder.splitLayout.setVisibility(View.VISIBLE);
                        holder.store_compare.setVisibility(View.GONE);
                        final String[] categeries = survey.getSplitData().split(" .-. ");

                        TextView title_text = (TextView) holder.splitLayout.getChildAt(0);
                        title_text.setText(survey.getTitle());

                        final String cat1 = categeries[0].split("_")[1];
                        final String cat2 = categeries[1].split("_")[1];
                        final String split_survey_id1 = categeries[0].split("_")[0];
                        final String split_survey_id2 = categeries[1].split("_")[0];

                        final TextView displayName1 = (TextView) ((LinearLayout) holder.splitLayout.getChildAt(1)).getChildAt(0);
                        final TextView displayName2 = (TextView) ((LinearLayout) holder.splitLayout.getChildAt(1)).getChildAt(1);

                        // Highlights the tab whose id matches the stored split_survey_id; any
                        // other value, including "" or "0", highlights the second tab.
                        if (split_survey_id1.equals(split_survey_id)) {
                            displayName1.setBackgroundResource(R.color.text_color);
                            displayName1.setTextColor(getResources().getColor(R.color.colorBlack));

                            displayName2.setBackgroundResource(R.drawable.display_name_bg);
                            displayName2.setTextColor(getResources().getColor(R.color.white_color));
                        } else {
                            displayName1.setBackgroundResource(R.drawable.display_name_bg);
                            displayName1.setTextColor(getResources().getColor(R.color.white_color));

                            displayName2.setBackgroundResource(R.color.text_color);
                            displayName2.setTextColor(getResources().getColor(R.color.colorBlack));
                        }


                        displayName1.setText(cat1);
                        // Selecting a tab swaps the highlight, stores that half's id, forces chart
                        // mode and reloads. Both apply and commit write the same edits, and commit
                        // is synchronous, so the values are on disk before loadWebView rereads
                        // them.
                        displayName1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showProgressDialog(pd);

                                displayName1.setBackgroundResource(R.color.text_color);
                                displayName1.setTextColor(getResources().getColor(R.color.colorBlack));

                                displayName2.setBackgroundResource(R.drawable.display_name_bg);
                                displayName2.setTextColor(getResources().getColor(R.color.white_color));

                                sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("split_survey_id", split_survey_id1);
                                edit.putString("layout_type", "WEB VIEW");
                                edit.apply();
                                edit.commit();
                                loadWebView(true);

                                // Re-hides the store strip after the reload, since a single-store
                                // survey must not show the picker.
                                if (store_size <= 1)
                                    ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);
                            }
                        });

                        displayName2.setText(cat2);
                        displayName2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showProgressDialog(pd);

                                displayName1.setBackgroundResource(R.drawable.display_name_bg);
                                displayName1.setTextColor(getResources().getColor(R.color.white_color));

                                displayName2.setBackgroundResource(R.color.text_color);
                                displayName2.setTextColor(getResources().getColor(R.color.colorBlack));

                                sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("split_survey_id", split_survey_id2);
                                edit.putString("layout_type", "WEB VIEW");
                                edit.apply();
                                edit.commit();
                                loadWebView(true);

                                if (store_size <= 1)
                                    ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);
                            }
                        });

                    } else {
                        holder.store_compare.setVisibility(View.VISIBLE);
                        holder.splitLayout.setVisibility(View.GONE);
                        // Only the field is set, not the preference, so loadWebView rereads the
                        // stored value on its next call.
                        this.split_survey_id = "0";
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both the button and its parent forward clicks to onClick, which reacts only to the
            // survey_dropdown_icon and btnLayout ids.
            holder.survey_dropdown_icon = (Button) holder.webViewPage.findViewById(R.id.survey_dropdown_icon);
            holder.survey_dropdown_icon.setOnClickListener(this);

            ((LinearLayout) holder.survey_dropdown_icon.getParent()).setOnClickListener(this);

            holder.webView = (WebView) holder.webViewPage.findViewById(R.id.surveyReportWebView);
            holder.webView.getSettings().setSupportZoom(false);
            holder.webView.getSettings().setBuiltInZoomControls(false);

            holder.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            holder.webView.setScrollbarFadingEnabled(true);

            holder.webView.getSettings().setLoadsImagesAutomatically(true);


            holder.web_swipeRefreshLayout = (SwipeRefreshLayout) holder.webViewPage.findViewById(R.id.wevview_swipe_refresh_layout);
            refreshOnSwipe(holder.web_swipeRefreshLayout, "WEB");

            holder.comment_swipeRefreshLayout = (SwipeRefreshLayout) holder.webViewPage.findViewById(R.id.comment_swipe_refresh_layout);
            refreshOnSwipe(holder.comment_swipeRefreshLayout, "COMMENT");

            holder.comments_view = (ListView) holder.webViewPage.findViewById(R.id.comments_views);
            ((CustomScrollView) holder.comments_view.getParent()).setScrollViewListener(this);
            holder.empty_layout_view = (LinearLayout) holder.webViewPage.findViewById(R.id.empty_layout_view);

            //Stores getting from the stored database
            try {
                // Needs addNewFeatuere to have set finalWidth and stores_stack first, since the
                // chips are sized from that width.
                getStoreList(survey_id);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        bottomMenuActions(windowheight);
        activity.hideMenu();

        // Toggles the options panel and, when the stores flag is false, toggles the stores panel
        // too, so both move in the same step.
        holder.opShowWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShow_OpWindow = optionsWindowAnimation(1000);
                if (!isShow_stores)
                    isShow_stores = animate_stores_window(1000);
            }
        });

        // Mirror of the options toggle: flips the stores panel and also flips the options panel
        // when its flag is false.
        holder.store_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShow_stores = animate_stores_window(1000);
                if (!isShow_OpWindow)
                    isShow_OpWindow = optionsWindowAnimation(1000);

            }
        });

        // First load; it shows the chart or the comments depending on the stored layout_type.
        loadWebView(true);

        if (store_size <= 1)
            ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);

        return holder.webViewPage;
    }

    /**
     * Attaches a pull-to-refresh handler: the "WEB" layout reloads the chart, "COMMENT" passes
     * false to loadWebView, which always takes the comment branch.
     */
    private void refreshOnSwipe(final SwipeRefreshLayout swipeRefreshLayout, final String refreshType) {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The work is posted rather than run inline, and the spinner is cleared right
                // after the reload starts; request progress is then shown by pd until
                // cancelProgress dismisses it.
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (refreshType) {
                            case "WEB":
                                loadWebView(true);
                                if (store_size <= 1)
                                    ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);
                                break;
                            case "COMMENT":
                                loadWebView(false);
                                break;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Binds the store strip and options panel and positions them from the screen size and the
     * header height.
     */
    private void addNewFeatuere() {
        holder.stores_animate = (LinearLayout) holder.webViewPage.findViewById(R.id.store_animated_layout);
        holder.store_slide = (TextView) holder.webViewPage.findViewById(R.id.store_slide);
        holder.store_slide.setTypeface(font_face);
        holder.animate_store_list = (HorizontalScrollView) holder.webViewPage.findViewById(R.id.animate_store_list);
        holder.stores_stack = (LinearLayout) holder.webViewPage.findViewById(R.id.stores_stack);
        holder.store_compare = (RelativeLayout) holder.webViewPage.findViewById(R.id.store_comparision);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels ;
        int displayHeight = displayMetrics.heightPixels ;


        int optionsheight;

        // A split survey has a taller header: heading, tab row and survey name. With dimensions of
        // 40, 48 and 56 px the strip's top margin becomes 144 + 10 = 154 px.
        if(!split_survey_id.equals("") && !split_survey_id.equals("0")){

            int heading_height= (int)getResources().getDimension(R.dimen.split_heading_heaight);
            int display_names_height= (int)getResources().getDimension(R.dimen.split_display_name_height);
            int survey_name_height= (int)getResources().getDimension(R.dimen.survey_name_height);

            optionsheight =  heading_height+display_names_height+survey_name_height;

        }else {

            int survey_name_height= (int)getResources().getDimension(R.dimen.survey_name_height);
            optionsheight =  survey_name_height;
        }

        dialogTopMargin = optionsheight;

        final RelativeLayout.LayoutParams store_list_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        store_list_params.setMargins(Math.round(dipToPixels(getContext(), 30)), optionsheight+10, 0, 0);
        // Screen width minus the slide button and 25dp; on a 1080 px screen at density 3 with a
        // slide button width of 0 this gives 1080 - 75 = 1005 px.
        finalWidth = (displayWidth - (holder.store_slide.getWidth() + Math.round(dipToPixels(getContext(), 25))));
        store_list_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.stores_animate.setLayoutParams(store_list_params);

        holder.options_window = (LinearLayout) holder.webViewPage.findViewById(R.id.options_window);
        holder.opShowWindow = (TextView) holder.webViewPage.findViewById(R.id.op_check_window);
        holder.opShowWindow.setTypeface(font_face);
        final RelativeLayout.LayoutParams op_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-aligned; the collapsed and expanded states come from optionsWindowAnimation's Y
        // translation, not from changing these params.
        op_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.options_window.setLayoutParams(op_params);
    }

    /**
     * Wires the options panel entries; after each action the panel is toggled back with a
     * zero-length animation. The windowheight argument is not read here.
     */
    private void bottomMenuActions(final int windowheight) {

        if (holder.store_compare != null) {
            holder.store_compare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comparison, filters and chart type are handled by the hosting activity,
                    // which later writes its choices to preferences for loadWebView to read.
                    activity.compareStorefragment();
                    isShow_OpWindow = optionsWindowAnimation(0);
                }
            });
        }

        RelativeLayout survey_filter = (RelativeLayout) holder.webViewPage.findViewById(R.id.survey_filter);
        survey_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.filtersWindow(1);
                isShow_OpWindow = optionsWindowAnimation(0);
            }
        });

        RelativeLayout chart_selection = (RelativeLayout) holder.webViewPage.findViewById(R.id.chart_selection);
        chart_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.chartSelcetion();
                isShow_OpWindow = optionsWindowAnimation(0);

            }

        });

        RelativeLayout download = (RelativeLayout) holder.webViewPage.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download only shows a message; no file is produced.
                Toast.makeText(getContext(), "Download not available", Toast.LENGTH_SHORT).show();
                isShow_OpWindow = optionsWindowAnimation(0);
            }
        });
    }

    /**
     * Builds the store chips for a survey from its cached store list and wires each to reload the
     * report for that store.
     */
    public void getStoreList(int survey_id) throws ParseException {
        SurveysTable surveysTable = new SurveysTable(getContext());
        Survey survey = surveysTable.getSurvey(survey_id);

        String storeStr = survey.getAllStores();
        // The stored list is bracketed and comma separated: "[3,7]" loses its first and last
        // characters and splits into "3" and "7".
        String[] store_id_array = storeStr.substring(1, storeStr.length() - 1).split(",");
        String[] store_names;


        List<Stores> stores = new ArrayList<>();
        StoresTable storesTable = new StoresTable(getContext());
        for (int i = 0; i < store_id_array.length; i++) {
            stores.add(i, storesTable.getStore(store_id_array[i]));
        }

        ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.VISIBLE);
        // With several stores the first chip is "All Stores" with id 0; two stores give three
        // chips and store_size 3.
        if (stores.size() > 1) {
            store_size = stores.size() + 1;
            store_names = new String[stores.size() + 1];
            store_ids.add(0, 0);
            store_names[0] = "All Stores";
            for (int i = 0; i < stores.size(); i++) {
                store_names[i + 1] = stores.get(i).getStoreName();
                store_ids.add(i + 1, stores.get(i).getStoreId());
            }
        } else if (stores.size() == 1) {
            ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);
            store_size = 1;
            store_names = new String[stores.size()];
            store_names[0] = stores.get(0).getStoreName();
            store_ids.add(0, stores.get(0).getStoreId());
        } else {
            ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);
            store_size = 0;
            // With no stores a single placeholder chip with id 0 is built, but the strip stays
            // hidden and store_size is 0.
            store_names = new String[]{"No Stores Available"};
            store_ids.add(0, 0);
        }
        // Old chips are dropped so repeated calls, such as after a chip click, rebuild the strip
        // from scratch.
        holder.stores_stack.removeAllViews();
        for (int i = 0; i < store_names.length; i++) {
            final TextView store = new TextView(getContext());
            store.setPadding(10, 0, 10, 0);
            store.setTextSize(getResources().getDimension(R.dimen.store_text_size));

            store.setTextColor(getResources().getColor(R.color.white_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(5, 0, 0, 0);
            store.setLayoutParams(params);
            // Minimum width of a third of the available width shows roughly three chips before the
            // strip scrolls.
            store.setMinWidth(finalWidth / 3);
            store.setText(store_names[i]);
            store.setGravity(Gravity.CENTER);

            // The chip whose id equals the stored store_id gets the active background; text colour
            // is white either way.
            if (store_id == store_ids.get(i)) {
                store.setBackgroundResource(R.drawable.rounded_edge_store_active);
                store.setTextColor(getResources().getColor(R.color.white_color));
            } else {
                store.setBackgroundResource(R.drawable.rounded_edge_store_inactive);
                store.setTextColor(getResources().getColor(R.color.white_color));
            }

            holder.stores_stack.addView(store);
            final int tempStoreId = store_ids.get(i);
            // A chip click closes the stores panel, saves the chosen store, forces chart mode and
            // reloads, then rebuilds the strip so the highlight follows the new store_id.
            store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    isShow_OpWindow = false;
                    isShow_stores = animate_stores_window(1000);
                    edit.putInt("store_id", tempStoreId);
                    edit.putString("layout_type", "WEB VIEW");
                    edit.apply();
                    edit.commit();
                    loadWebView(true);

                    try {

                        getStoreList(survey_id);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Applied on every chip so that one-store and no-store surveys stay hidden however the
            // loop ends.
            if (stores.size() <= 1)
                ((LinearLayout) holder.stores_stack.getParent().getParent()).setVisibility(View.GONE);

        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen; 30dp at density 2.0
     * gives 60 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    /**
     * Flips the options panel between its layout position and a Y translation of its own height,
     * updates the arrow glyph, and returns the new flag. A time of 0 makes the move immediate.
     */
    public boolean optionsWindowAnimation(int time) {
        int optionsheight;
        // One row is item height plus bottom margin. With 48 + 8 px and the compare row visible: 4
        // × 56 = 224, plus 20dp (40 px at density 2) gives 264 px.
        optionsheight = (int)getResources().getDimension(R.dimen.bottom_menu_item_height)+(int)getResources().getDimension(R.dimen.bottom_menu_item_bottom_margin_height);

        if (holder.store_compare != null && holder.store_compare.getVisibility() == View.VISIBLE) {
            optionsheight = 4 * optionsheight;
        } else {
            optionsheight = 3 * optionsheight;
        }

        optionsheight = optionsheight + Math.round(dipToPixels(getContext(), 20));

        // Below API level 12 nothing moves and the flag keeps its value, so the return equals what
        // the caller passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // From false the panel ends translated down by the full height with the up arrow; from
            // true it returns to offset 0 with the down arrow.
            if (!isShow_OpWindow) {
                isShow_OpWindow = true;
                holder.options_window.animate().translationYBy(0).translationY(optionsheight).setDuration(time);
                holder.opShowWindow.setText(getResources().getString(R.string.top_direction_arrow));
            } else {
                isShow_OpWindow = false;
                holder.options_window.animate().translationYBy(optionsheight).translationY(0).setDuration(time);
                holder.opShowWindow.setText(getResources().getString(R.string.bottom_direction_arrow));
            }
        }
        return isShow_OpWindow;
    }

    /**
     * Slides the stores panel horizontally and returns the new flag, as optionsWindowAnimation
     * does for the options panel.
     */
    public boolean animate_stores_window(int time) {
        int slidewidth;
        // Slide distance is finalWidth less 30dp; with finalWidth 1005 at density 3 that is 1005 -
        // 90 = 915 px.
        int final_Width = finalWidth - Math.round(dipToPixels(getContext(), 30));
        if (store_size > 0) {
            // With one chip, or none, the width is read but nothing moves and the flag is returned
            // unchanged.
            if (store_size <= 1) {
                slidewidth = holder.stores_stack.getWidth();
            } else {
                slidewidth = final_Width;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    if (!isShow_stores) {
                        isShow_stores = true;
                        // From false the panel ends shifted right by the slide distance with a
                        // left arrow; from true it goes back to 0 with a right arrow.
                        holder.stores_animate.animate().translationXBy(0).translationX(slidewidth).setDuration(time);
                        holder.store_slide.setText(getResources().getString(R.string.left_direction_arrow));
                    } else {
                        isShow_stores = false;
                        holder.stores_animate.animate().translationXBy(slidewidth).translationX(0).setDuration(time);
                        holder.store_slide.setText(getResources().getString(R.string.right_direction_arrow));
                    }
                }
            }
        }
        return isShow_stores;
    }

    /**
     * Locks out a second chart request while one is loading: set just before loadUrl, cleared in
     * WebClientClass.onPageFinished, and reset in onCreate.
     */
    boolean web_view_already_requested;

    /**
     * Central reload. With webview true and a stored layout_type of "WEB VIEW", or none, it
     * requests the chart; otherwise it restarts the comment list from the first page.
     */
    private void loadWebView(boolean webview) {
        holder.empty_layout_view.setVisibility(View.GONE);
        // Setting both flags to false and then toggling with time 0 always puts both panels at
        // their translated positions at once, whatever state they were in.
        isShow_stores = false;
        isShow_OpWindow = false;
        isShow_OpWindow = optionsWindowAnimation(0);
        isShow_stores = animate_stores_window(0);

        activity.hideMenu();
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        // Rereads every report parameter, because click handlers change preferences between calls.
        intialiseSharedPreference();

        if (sp.getString("layout_type", "WEB VIEW").equalsIgnoreCase("WEB VIEW") && webview) {

            holder.web_swipeRefreshLayout.setVisibility(View.VISIBLE);
            holder.comment_swipeRefreshLayout.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the panels' space while the page loads;
            // onPageFinished makes them visible again.
            hideOptionMenus(false);
            activity.getWebViewMenu(chart);

            // The activity's split menu gets false for split surveys and true otherwise.
            if(!split_survey_id.equals("") && !split_survey_id.equals("0")){
                activity.getSplitMenu(false);
            }else{
                activity.getSplitMenu(true);
            }


            if (!web_view_already_requested) {
                if (Utilities.getConnectivityStatus(getContext()) != 0) {
                    ((MainActivity) getActivity()).setAppBarMenu("CHART");
                    web_view_already_requested = true;
                    // The client gets a copy of the current parameters and owns the loading
                    // timeout for this page.
                    holder.webView.setWebViewClient(new WebClientClass(store_id + "", survey_id, user_id, surveyed_time, chart, label, fromDate, toDate));
                    WebSettings webSettings = holder.webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    holder.webView.loadUrl(getUrl(split_survey_id, compare_store_id, store_id, survey_id, user_id, surveyed_time, chart, label, fromDate, toDate));


                    // Fetches question answers with the same filters as the chart, all as strings;
                    // the split id goes last.
                    GetSurveyQSAnswers sqAns = new GetSurveyQSAnswers(getContext());
                    sqAns.execute("" + store_id, "" + survey_id, "" + user_id, surveyed_time, label, fromDate, toDate,split_survey_id);

                    // Logs in again with the stored credentials; its reply rewrites the local
                    // merchant, store and survey tables and the preferences.
                    LoginTask task = new LoginTask(getActivity());
                    task.execute("login", user, pwd);


                } else {

                    // Offline, the app falls back to StatisticsFragment, but only in single-store
                    // mode; in comparison mode just the message is shown. The request lock stays
                    // clear, so a later call can retry.
                    Toast.makeText(getContext(), "No internet access, Normal view is displayed ", Toast.LENGTH_SHORT).show();
                    Fragment fragment = new StatisticsFragment();
                    if (compare_store_id == null || compare_store_id.equals("") || compare_store_id.equals(" "))

                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();

                }
            } else {
                // Reached while an earlier chart request has not finished loading.
                Toast.makeText(getContext(), "Please wait..", Toast.LENGTH_SHORT).show();
            }

        } else {

            // Comment mode: paging restarts at offset 0, the adapter and empty view are cleared so
            // the first page builds a fresh list, and the progress dialog stays until a response
            // or failure dismisses it.
            holder.web_swipeRefreshLayout.setVisibility(View.GONE);
            holder.comment_swipeRefreshLayout.setVisibility(View.VISIBLE);

            activity.hideMenu();
            showProgressDialog(pd);
            off_set = 0;
            loadMoreComments = true;
            holder.comments_view.setAdapter(null);
            holder.empty_layout_view.removeAllViews();

            if (Utilities.getConnectivityStatus(getContext()) != 0) {
                hideOptionMenus(true);
                // GONE rather than INVISIBLE hides the chart panels fully, since the comment list
                // has no use for them.
                loadComments(holder.comment_swipeRefreshLayout);
            } else {
                Toast.makeText(getActivity(), "No Internet Access", Toast.LENGTH_SHORT).show();
                cancelProgress();
            }
        }


        activity.hideMenu();


    }

    /**
     * Ends every loading indicator. Each check acts only on an active widget, so callers may call
     * it more than once or when nothing is loading.
     */
    private void cancelProgress() {


        if (pd != null && pd.isShowing())
            pd.dismiss();

        if (holder.web_swipeRefreshLayout != null && holder.web_swipeRefreshLayout.isRefreshing())
            holder.web_swipeRefreshLayout.setRefreshing(false);

        if (holder.comment_swipeRefreshLayout != null && holder.comment_swipeRefreshLayout.isRefreshing())
            holder.comment_swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * true removes both panels from layout for comments; false only hides them so the chart keeps
     * its layout.
     */
    private void hideOptionMenus(boolean check) {
        if (check) {
            holder.options_window.setVisibility(View.GONE);
            holder.stores_animate.setVisibility(View.GONE);
        } else {
            holder.options_window.setVisibility(View.INVISIBLE);
            holder.stores_animate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads every report parameter into fields; store and survey default to 0, chart to "Summary",
     * label to "Overall", and the other strings to "".
     */
    private void intialiseSharedPreference() {
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        store_id = sp.getInt("store_id", 0);
        survey_id = sp.getInt("survey_id", 0);
        // A survey id of 0 falls back to the older "survey" key, which move2WebView writes
        // alongside "survey_id".
        if (survey_id == 0)
            survey_id = sp.getInt("survey", 0);

        compare_store_id = sp.getString("compare_store_id", "");
        split_survey_id = sp.getString("split_survey_id", "");
        chart = sp.getString("chart", "Summary");
        label = sp.getString("label", "Overall");
        fromDate = sp.getString("fromDate", "");
        toDate = sp.getString("toDate", "");
        user_id = sp.getInt("user_id", 0);
        surveyed_time = sp.getString("surveyed_time", "");
    }

    /**
     * Builds the chart URL and, as side effects, sets screen orientation and header visibility for
     * the mode. The parameters shadow the fields of the same names, so the label and time fixes
     * below change only this call.
     */
    public String getUrl(String split_survey_id, String compare_store_id, int store_id, int survey_id, int user_id, String surveyed_time, String chart, String label, String fromDate, String toDate) {

        String url;
        // Single-store mode: portrait, the stored chart type, and the split id unless it is null
        // or "0". An empty id is appended as an empty value.
        if (compare_store_id == null || compare_store_id.equals("") || compare_store_id.equals(" ")) {
            if (holder.stores_animate != null) {
                holder.stores_animate.setVisibility(View.INVISIBLE);
            }

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = "https://www.reports.example/merchant/public/api/survey/charts?token=YWN0aXZlVG9rZW4=&store_id=" + store_id + "&chartType=" + chart;

            if (split_survey_id != null && !split_survey_id.equals("0")) {
                url += "&split_survey_id=" + split_survey_id;
            }
            holder.survey_dropdown_icon.setVisibility(View.VISIBLE);

        } else {
            // Comparison mode: landscape, the comparison store list and a line chart regardless of
            // the chosen type; the survey picker and the second child of the top bar are hidden.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            url = "https://www.reports.example/merchant/public/api/survey/charts?token=YWN0aXZlVG9rZW4=&store_id=" + compare_store_id + "&chartType=Line";

            if (holder.top != null && holder.top.getChildAt(1) != null) {
                holder.top.getChildAt(1).setVisibility(View.GONE);
            }

            if (holder.stores_animate != null)
                holder.stores_animate.setVisibility(View.GONE);

            holder.survey_dropdown_icon.setVisibility(View.GONE);
            ((LinearLayout) holder.survey_dropdown_icon.getParent()).setVisibility(View.GONE);
        }

        // The label is appended before the null checks below, so those defaults only steer the
        // date-range test that follows.
        url = url + "&survey_id=" + survey_id + "&label=" + label;
        if (chart == null)
            label = "Pie";
        if (label == null)
            label = "Overall";

        // Date bounds are sent only for the date range label in either spelling; every other label
        // ignores fromDate and toDate.
        if (label.equals("Date Range") || label.equals("Date_Range"))
            url += "&date-from=" + fromDate + "&date-to=" + toDate;

        // Spaces become underscores, so a time string "a b" is sent as "a_b"; null becomes "".
        surveyed_time = (surveyed_time == null ? "" : surveyed_time).replace(" ", "_");
        return url + "&user_id=" + user_id + "&date=" + surveyed_time;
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
     * With a connection, replaces the container with a fresh instance of this fragment, with empty
     * arguments, on the back stack.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (Utilities.internetStatus(getContext())) {
            Fragment fragment = new WebViewFragment();
            Bundle args = new Bundle();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Both ids open the survey picker dialog and notify the activity's menu.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.survey_dropdown_icon: {
                createDialog();
                activity.menuSelection();
                break;
            }
            case R.id.btnLayout: {
                createDialog();
                activity.menuSelection();
                break;
            }
        }
    }

    /**
     * Public switch between chart and comments: stores the layout type and reloads. Any value
     * other than the two known ones leaves the stored type as it was.
     */
    public void loadWebOrComments(String layout_type) {

        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        switch (layout_type) {
            case "COMMENTS VIEW":
                edit.putString("layout_type", "COMMENTS VIEW");
                break;
            case "WEB VIEW":
                edit.putString("layout_type", "WEB VIEW");
                break;
        }
        edit.apply();
        edit.commit();
        // Passes true so the stored layout_type alone decides the branch taken in loadWebView.
        loadWebView(true);

        activity.menuSelection();
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        // diff is the last child's bottom minus the visible bottom; with a bottom of 2000, height
        // 1200 and scrollY 800 it is 0, meaning the list is scrolled exactly to its end.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // Each time the end is reached exactly, one more page is requested until an empty page
        // clears loadMoreComments.
        if (diff == 0 && loadMoreComments) {
            loadComments(holder.comment_swipeRefreshLayout);
        }
    }

    /**
     * Holds view references looked up once in onCreateView and addNewFeatuere, shared by the click
     * handlers and the inner task classes.
     */
    public class WebViewCommentHolder {
        public View webViewPage;
        public LinearLayout top;
        public RelativeLayout refreshView;

        public WebView webView;
        public TextView comment_label;
        public ListView comments_view;
        public View commentView;
        View loadMoreView;
        public SwipeRefreshLayout comment_swipeRefreshLayout, web_swipeRefreshLayout;

        public RelativeLayout top_layout, store_compare;
        public TextView survey_title;
        public TextView participants;
        public LinearLayout splitLayout;
        public Button survey_dropdown_icon;
        public TextView opShowWindow, store_slide;
        public LinearLayout options_window, stores_animate;
        public HorizontalScrollView animate_store_list;
        LinearLayout stores_stack;
        LinearLayout empty_layout_view;
    }

    /**
     * Requests one page of comments with the current filters. The offset is sent before it is
     * advanced, so successive pages send 0, 10, 20.
     */
    private void loadComments(final SwipeRefreshLayout swipeRefreshLayout) {

        Map<String, String> data = new HashMap<>();

        data.put("store_id", "" + store_id);
        data.put("survey_id", "" + survey_id);
        data.put("label", label);
        data.put("date-from", fromDate);
        data.put("date-to", toDate);
        data.put("split_survey_id", split_survey_id);
        data.put("user_id", "" + user_id);
        data.put("date", surveyed_time);
        data.put("off_set", "" + off_set);


        // Offline, the offset is not advanced, so the same page is requested on the next try.
        if (Utilities.getConnectivityStatus(getContext()) != 0) {
            ((MainActivity) getActivity()).setAppBarMenu("COMMENTS");
            off_set += 10;
            new ApiCallHelper("https://www.reports.example/merchant/public/api/user/survey-comments", data).execute();
        } else {
            Toast.makeText(getContext(), "No Internet Access", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects {"success": true, "data": [...]}. Rows are appended to the existing adapter, which
     * is created on the first page, so later pages extend the list instead of replacing it.
     */
    private void handleApiResponce(String result) {
        try {

            if (result != null) {
                JSONObject resp = new JSONObject(result);
                if (resp.getBoolean("success")) {

                    JSONArray data = resp.getJSONArray("data");

                    // An empty page shows "No comments found." only when the list is still empty,
                    // and in all cases stops further paging.
                    if (data.length() > 0) {
                        holder.empty_layout_view.setVisibility(View.GONE);
                        CommentsArrayAdapter adapter = (CommentsArrayAdapter) holder.comments_view.getAdapter();
                        if (adapter == null) {
                            adapter = new CommentsArrayAdapter(getContext(), R.layout.comment_card, getFragmentManager(),getActivity());
                            holder.comments_view.setAdapter(adapter);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            adapter.add(data.getJSONObject(i));
                        }
                        cancelProgress();
                    } else {
                        if (holder.comments_view.getAdapter() == null)
                            emptyViewVisible(holder.comments_view, "No comments found.");
                        cancelProgress();
                        loadMoreComments = false;
                    }
                } else {
                    cancelProgress();
                }
            } else {
                cancelProgress();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgress();
        }
    }
    /**
     * Inflates the empty-state layout with the given text and shows it. loadWebView clears the
     * container before each comment reload, so repeated reloads do not stack copies.
     */
    public void emptyViewVisible(final ListView parentView, String empty_label_text) {


        final View empty_view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        final TextView empty_text_view = (TextView) empty_view.findViewById(R.id.empty_view_label);
        empty_text_view.setText(empty_label_text);
        holder.empty_layout_view.addView(empty_view);
        holder.empty_layout_view.setVisibility(View.VISIBLE);

    }

    private void setUrlImage2ImageView(View v, String urlStr) {

        // The file name is the URL's last path segment: ".../img/a.png" gives "a.png", which is
        // combined with ServerUrls.imagesGetUri for the local copy.
        String imgName = urlStr.split("/")[urlStr.split("/").length - 1];
        String imageUri = ServerUrls.imagesGetUri + imgName;
        ImageSaver imgSave = new ImageSaver(getActivity(), v, imageUri);
        imgSave.execute(urlStr, imgName);
    }

    /**
     * Posts the given parameters form-encoded to one URL in the background and passes the response
     * body to handleApiResponce.
     */
    public class ApiCallHelper extends AsyncTask<String, Void, String> {

        Map<String, String> apiParams;
        String urlStr;

        /**
         * Takes a raw Map; callers pass String to String maps, which urlParametersData relies on.
         */
        public ApiCallHelper(String url, Map mapParams) {
            this.apiParams = mapParams;
            this.urlStr = url;

        }

        @Override
        protected String doInBackground(String... params) {

            String line;

            URL url;
            HttpURLConnection httpURLConnection = null;
            try {
                url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String data = urlParametersData(apiParams);
                bufferedWriter.write(data);

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String response = "";
                // Lines are joined without their line breaks, which is enough for a single JSON
                // document.
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }

                bufferedReader.close();
                inputStream.close();
                return response;
            } catch (Exception e) {
                e.printStackTrace();

                Fragment fragment = new SurveysViewFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null).replace(R.id.container, fragment).commit();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return null;
        }

        /**
         * Joins URL-encoded key=value pairs with "&", with null values sent as empty; e.g.
         * store_id 5 and label "Date Range" give "store_id=5&label=Date+Range". Order follows the
         * map's key set, which HashMap does not fix.
         */
        private String urlParametersData(Map<String, String> apiParams) throws UnsupportedEncodingException {

            String data = "";
            List<String> keys = new ArrayList<>();
            keys.addAll(apiParams.keySet());
            for (int i = 0; i < keys.size(); i++) {

                String key = keys.get(i);
                String value = apiParams.get(key);

                if (value == null) {
                    value = "";
                }

                if (i == 0) {
                    data = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                } else {
                    data += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so handleApiResponce may touch views directly.
            handleApiResponce(s);
            super.onPostExecute(s);
        }
    }

    /**
     * Shows the dialog only when it is not already up, so overlapping loads share one dialog.
     */
    public void showProgressDialog(CustomProgressDialog pd) {
        if (pd != null && !pd.isShowing())
            pd.show();
    }

    /**
     * Builds and shows a picker listing every cached survey, with the current one highlighted,
     * anchored below the header at the top right.
     */
    public Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dialog_NoTitle));
        final Dialog dialog = builder.create();
        ScrollView scrollView;


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        scrollView = new ScrollView(getContext());
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // surveys was read in onCreateView; with none cached a single "No more surveys to display"
        // line is shown.
        if (surveys.size() > 0) {
            for (int i = 0; i < surveys.size(); i++) {
                final Survey survey = surveys.get(i);

                final View surveyView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_survey, null);
                ((TextView) surveyView.findViewById(R.id.survey_title)).setText(Utilities.firstLetterUppercase(survey.getTitle()));
                ((TextView) surveyView.findViewById(R.id.participants)).setText("[ " + survey.getParticipants() + " ]");
                surveyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        showProgressDialog(pd);
                        // Choosing a survey dismisses the picker, shows progress and reloads with
                        // that survey; for a split survey its first half is preselected, e.g. "12"
                        // from "12_Men .-. 13_Women".
                        int store_id = Integer.parseInt(survey.getStore_id());

                        String split_survey_id ="";
                        if(survey.getType().equals("4")){
                            final String[] categeries = survey.getSplitData().split(" .-. ");
                             split_survey_id = categeries[0].split("_")[0];
                            final String split_survey_id2 = categeries[1].split("_")[0];

                        }
                        move2WebView(store_id, survey.getId(), split_survey_id);
                    }
                });

                // Highlights the row whose id equals the survey currently reported.
                if (survey_id == survey.getId()) {
                    ((View) surveyView.findViewById(R.id.survey_title).getParent()).setBackgroundResource(R.drawable.nav_menu_item_active_bg);
                    ((TextView) surveyView.findViewById(R.id.survey_title)).setTextColor(getResources().getColor(R.color.nav_active_text_color));
                    ((TextView) surveyView.findViewById(R.id.participants)).setTextColor(getResources().getColor(R.color.nav_active_text_color));

                } else {
                    ((View) surveyView.findViewById(R.id.survey_title).getParent()).setBackgroundResource(R.drawable.nav_menu_item_normal_bg);
                    ((TextView) surveyView.findViewById(R.id.survey_title)).setTextColor(getResources().getColor(R.color.nav_text_color));
                    ((TextView) surveyView.findViewById(R.id.participants)).setTextColor(getResources().getColor(R.color.nav_text_color));
                }
                layout.addView(surveyView);

            }
        } else {
            TextView tv = new TextView(getContext());
            tv.setText("No more surveys to display");
            layout.addView(tv);

        }


        scrollView.addView(layout);
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The list spans the visible display width; its 200 px height is replaced by the dialog
        // window size set below.
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(displayRectangle.width(), 200));
        dialog.show();
        // Content is set after show, once the dialog window exists.
        dialog.setContentView(scrollView);

        int optionsheight=0;
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

        // The y offset is header height plus toolbar minus 25 px; for a split survey with 40, 48,
        // 56 px and a 56 px toolbar it is 200 - 25 = 175 px.
        wlmp.gravity = Gravity.TOP | Gravity.RIGHT;
        if(!split_survey_id.equals("") && !split_survey_id.equals("0")){

            int heading_height= (int)getResources().getDimension(R.dimen.split_heading_heaight);
            int display_names_height= (int)getResources().getDimension(R.dimen.split_display_name_height);
            int survey_name_height= (int)getResources().getDimension(R.dimen.survey_name_height);
            int toolbar_height= (int)getResources().getDimension(R.dimen.toolbar_height);


            optionsheight =  heading_height+display_names_height+survey_name_height+toolbar_height-25;

        }else {

            int survey_name_height= (int)getResources().getDimension(R.dimen.survey_name_height);
            int toolbar_height= (int)getResources().getDimension(R.dimen.toolbar_height);
            optionsheight =  survey_name_height+toolbar_height-25;

        }
        wlmp.x = -20;   //x position
        wlmp.y = optionsheight;   //y position
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;   //width
        // Fixed 500 px window height, full width, shifted 20 px with the top-right gravity.
        wlmp.height = 500;   //height
        wlmp.horizontalMargin = 0;

        dialog.getWindow().setAttributes(wlmp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Resets every report preference to its default for the chosen survey (all stores, no
     * comparison, "Summary" chart, "Overall" label, no dates, no user) and replaces this fragment
     * with a fresh instance.
     */
    private void move2WebView(int store_id, int survey_id, String split_survey_id) {

        Fragment fragment = new WebViewFragment();
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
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
        // commit writes synchronously, so the new fragment's onCreate reads the reset values; the
        // following apply repeats the same edits.
        edit.commit();
        edit.apply();
        FragmentManager fragmentManager = getFragmentManager();
        // No back stack entry is added, so Back does not return to the previous survey.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        cancelProgress();
    }

    /**
     * The shared fetch and cache, which also shows the returned participants count, and a split
     * block's title, in this screen's header.
     */
    public class GetSurveyQSAnswers extends com.ixnorex.Helper.GetSurveyQSAnswers {

        /**
         * Passes only the context to the base class, which owns the request and the caching.
         */
        public GetSurveyQSAnswers(Context ctx) {
            super(ctx);
        }

        @Override
        protected void parseQuestionAnswers(JSONObject data, String key) throws JSONException {
            JSONArray qsArray = data.getJSONArray("question_data");

            if (key.equals(split_survey_id) || key.equals("NORMAL")) {
                holder.participants.setText("[ " + data.getString("participants_count") + " ]");
                // With exactly one participant the payload must carry user_data with name,
                // store_location and store_name, or the JSONException ends parsing before the
                // questions are saved.
                if (data.getString("participants_count").equals("1")) {
                    JSONArray userData = data.getJSONArray("user_data");
                    JSONObject userObj = userData.getJSONObject(0);

                    String user_name = userObj.getString("name");
                    user_name = Utilities.firstLetterUppercase(user_name);
                    String user_loc = userObj.getString("store_location");
                    user_loc = Utilities.firstLetterUppercase(user_loc);

                    String store_name = userObj.getString("store_name");
                    store_name = Utilities.firstLetterUppercase(store_name);
                }

                // "NORMAL" is cached under key "0", the same value used for a non-split survey
                // elsewhere.
                if (key.equals("NORMAL"))
                    key = "0";
                else {
                    // For a split half the header title becomes the title sent with that half.
                    holder.survey_title.setText(data.getString("survey_title"));

                }
            }

            // These names resolve to the base class's fields, found before the fragment's int
            // fields of the same names; questions are cached only for the unfiltered report with
            // no user and no single store.
            if (user_id.equals("0") && store_id.equals("0")) {

                saveQuestionsData(qsArray, key);

                int prev = 0;
                SurveyQuestionsTable qstable = new SurveyQuestionsTable(ctx);
                List<SurveyQuestions> qs = qstable.getSurveyQuestions();

                for (int i = 0; i < qs.size(); i++) {
                    if (prev != qs.get(i).getSurvey_id()) {
                        prev = qs.get(i).getSurvey_id();
                    }
                }

            }
        }
    }


    /**
     * Re-runs the login in the background and, on success, refreshes the local merchant row, store
     * and survey tables and the login preferences.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the fragment's pwd; it receives the password from the task arguments and is what
         * setSharedPreference stores.
         */
        String pwd;
        Context ctx;
        Activity activity;

        public LoginTask(Activity ctx) {
            this.ctx = ctx;
            this.activity = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The first argument selects the action; only "login" is handled, anything else
            // returns null.
            String methodType = params[0];
            String data, response, line;
            URL url;

            if (methodType.equals("login")) {
                String username = params[1];
                pwd = params[2];
                HttpURLConnection httpURLConnection = null;
                try {
                    url = new URL("https://www.reports.example/merchant/public/api/user/feedbuck-reporting-login");
                    httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // Username and password are form-encoded with UTF-8, the same way
                    // ApiCallHelper encodes its parameters.
                    data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8") + "&" +
                            URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");


                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    response = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        response += line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    return response;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "false";
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            storeUserData(s);
            super.onPostExecute(s);
        }

        /**
         * A null result raises the NullPointerException caught below, and an empty or "false"
         * result is ignored. getString returns "true" for a boolean true as well, so either form
         * of the success flag passes.
         */
        public void storeUserData(String s) {
            JSONObject root;

            try {
              if (!s.isEmpty() && !s.equalsIgnoreCase("false")) {
                    root = new JSONObject(s);
                    if (root.getString("success").equals("true")) {
                        saveMerchantInfo(root);
                        saveStores(root);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the "user" object into a Merchant, saves it and mirrors it into preferences; the
         * country field is filled from the "address" key.
         */
        private void saveMerchantInfo(JSONObject root) {
            JSONObject userInfo;
            MerchantTable merchantTable = new MerchantTable(ctx);
            Merchant merchant = new Merchant();
            try {
                userInfo = root.getJSONObject("user");
                merchant.setUser_id(userInfo.getInt("user_id"));
                merchant.setRole(userInfo.getString("role"));
                merchant.setName(userInfo.getString("name"));
                merchant.setEmail(userInfo.getString("email"));
                merchant.setMobile(userInfo.getString("mobile"));
                merchant.setGender(userInfo.getString("gender"));
                merchant.setDob(userInfo.getString("dob"));
                merchant.setCity(userInfo.getString("city"));
                merchant.setCountry(userInfo.getString("address"));
                merchant.setPassword(userInfo.getString("password"));
                String pic = userInfo.getString("profile_pic");
                // A non-blank picture URL is downloaded and saved under its last path segment.
                if (pic != null && !pic.trim().equals("")) {
                    ImageSaver saver = new ImageSaver(activity);
                    saver.execute(pic, pic.split("/")[pic.split("/").length - 1]);
                }
                merchant.setProfile_pic(userInfo.getString("profile_pic"));
                // Any missing key stops before this point, leaving both the table and the
                // preferences unchanged.
                merchantTable.createMerchant(merchant);

                setSharedPreference(merchant);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the cached stores and surveys with those in the reply. Both tables are cleared
         * only when store_ids is non-empty, so an empty list keeps the old cache.
         */
        private void saveStores(JSONObject root) {
            JSONObject data;
            JSONArray storeIds;
            Stores store;
            StoresTable storeTable;
            JSONObject displyObj;
            try {
                data = root.getJSONObject("store_details");
                storeIds = root.getJSONArray("store_ids");
                storeTable = new StoresTable(ctx);

                if (storeIds.length() > 0) {

                    storeTable.clearStores();

                    SurveysTable surveyTable = new SurveysTable(ctx);
                    surveyTable.clearTable();
                    for (int i = 0; i < storeIds.length(); i++) {


                        String storeId = storeIds.getString(i);
                        // Each id in store_ids keys into store_details; an id absent from it
                        // throws and ends the refresh part way, after the tables were cleared.
                        JSONObject storeDetails = data.getJSONObject(storeId);
                        store = new Stores();
                        store.setStoreId(Integer.parseInt(storeId));
                        store.setStoreName(storeDetails.getString("name"));
                        store.setStoreLocation(storeDetails.getString("location"));
                        storeTable.insertStore(store);

                        JSONArray surveys = storeDetails.getJSONArray("survey_list");
                        Survey survey;

                        // Surveys are stored per store, so a survey shared by two stores gets one
                        // row for each with that row's store id.
                        for (int j = 0; j < surveys.length(); j++) {
                            survey = new Survey();
                            String split_data = "";

                            JSONObject surveyObj = surveys.getJSONObject(j);
                            survey.setId(surveyObj.getInt("survey_id"));
                            survey.setTitle(surveyObj.getString("title"));
                            survey.setStore_id(storeId);
                            survey.setAllStores(surveyObj.getString("all_stores"));
                            survey.setType(surveyObj.getString("type"));
                            survey.setActiveStores(surveyObj.getString("active_stores"));
                            survey.setParticipants(surveyObj.getString("participants"));
                            survey.setCreatedAt(surveyObj.getString("created_at"));


                            String ids = surveyObj.getString("split_ids");
                            if (!ids.isEmpty() && ids.length() > 0) {
                                // The first character is dropped before splitting, so ",12,13"
                                // yields "12" and "13", paired by index with the display names.
                                String[] split_ids = surveyObj.getString("split_ids").trim().substring(1).split(",");
                                JSONArray displayObjs = new JSONArray(surveyObj.getString("display_name"));

                                for (int k = 0; k < displayObjs.length(); k++) {
                                    displyObj = displayObjs.getJSONObject(k);
                                    if (split_data.equals("")) {
                                        // Builds the "id_display" list joined by " .-. ", e.g.
                                        // "12_Men .-. 13_Women", which onCreateView and
                                        // createDialog split again.
                                        split_data = split_ids[k] + "_" + displyObj.getString("display");
                                    } else {
                                        split_data += " .-. " + split_ids[k] + "_" + displyObj.getString("display");
                                    }
                                }
                            }

                            survey.setSplitData(split_data);

                            surveyTable.createSurvey(survey);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        /**
         * Marks the user as logged in and stores the merchant's id, name, contacts, picture and
         * the password sent with this login.
         */
        public void setSharedPreference(Merchant merchant) {

            SharedPreferences sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("userlogin", true);
            editor.putInt("merchant_id", merchant.getUser_id());
            editor.putString("merchant_name", merchant.getName());
            editor.putString("merchant_email", merchant.getEmail());
            editor.putString("merchant_mobile", merchant.getMobile());
            editor.putString("profile_pic", merchant.getProfile_pic());
            editor.putString("password", pwd);

            editor.apply();
            editor.commit();
        }


    }

    /**
     * Shows progress while a chart page loads, dismisses it when loading finishes or after 60
     * seconds, and restores the chart panels when the page is done.
     */
    public class WebClientClass extends WebViewClient {

        String store_id;
        String survey_id;
        String user_id;
        String surveyed_date;
        String chart, label;
        String fromDate, toDate;

        /**
         * Stays true until onPageFinished; the timer checks it to decide whether to report a
         * timeout.
         */
        boolean timeout = true;

        public WebClientClass(String store_id, int survey_id, int user_id, String date, String chart, String label, String fromDate, String toDate) {
            this.survey_id = "" + survey_id;
            this.store_id = store_id;
            this.user_id = "" + user_id;
            this.surveyed_date = date;
            this.chart = chart;
            this.label = label;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog(pd);

            // The timer sleeps on its own thread so the main thread keeps running; after 60
            // seconds it reports a timeout only if no page of this client has finished by then.
            Thread timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timeout) {
                        // UI work has to run on the main thread
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgress();
                                Toast.makeText(getContext(), "Page loading timeout ", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            timerThread.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing timeout silences any pending timer, and clearing the lock lets loadWebView
            // request the chart again.
            timeout = false;
            web_view_already_requested = false;
            holder.options_window.setVisibility(View.VISIBLE);

            // The store panel is shown only when there are several stores to choose from.
            if (store_size > 1)
                holder.stores_animate.setVisibility(View.VISIBLE);
            else
                holder.stores_animate.setVisibility(View.INVISIBLE);

            cancelProgress();
        }

    }


}
