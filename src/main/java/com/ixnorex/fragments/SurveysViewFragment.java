/*
 * Shows the merchant's surveys as a list built from the local survey table, and refreshes that
 * table through a login request when the device has a connection. On view creation, and again on
 * pull-to-refresh, LoginTask posts the saved credentials on a background thread. Its result
 * handler writes the merchant record, stores and surveys into local tables and preferences, then
 * calls dataSetting2Layouts to rebuild the list. With no connection, the list is built straight
 * from whatever the tables already hold. The holder shares the inflated page, list and refresh
 * layout between the fragment, its refresh listener and the task.
 */
package com.ixnorex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.adapter.SurveysAdapter;
import com.ixnorex.database.MerchantTable;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.dataobjects.Merchant;
import com.ixnorex.dataobjects.Stores;
import com.ixnorex.dataobjects.Survey;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveysViewFragment extends Fragment {

    SurveysTable surveysTable;
    int store_id, survey_id, user_id, filter_type;
    int merchantId;
    String surveyed_time;

    List<String> store_ids;
    SharedPreferences sp;

    NavigationView navigationView;
    List<String> survey_ids;

    /**
     * Filled in onCreateView, so dataSetting2Layouts and LoginTask, which read its views, must run
     * after the view is created.
     */
    SurveyListHolder holder;

    MainActivity activity;

    boolean bg = true;

    /**
     * Read from the "userrecord" preferences in onCreateView and handed to each LoginTask as its
     * second and third parameters.
     */
    String user, pwd;
    Typeface face;

    /**
     * Shown only when onCreateView starts a network login, and dismissed at the start of
     * dataSetting2Layouts.
     */
    CustomProgressDialog pd;

    /**
     * Without an arguments bundle, the int fields keep their default 0 and surveyed_time stays
     * null. The progress dialog is created here so it exists before onCreateView shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        face = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");

        if (getArguments() != null) {
            store_id = getArguments().getInt("store_id");
            survey_id = getArguments().getInt("survey_id");
            user_id = getArguments().getInt("user_id");
            surveyed_time = getArguments().getString("surveyed_time");
            filter_type = getArguments().getInt("filter_type");

        }
        pd = new CustomProgressDialog(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Same preferences file that LoginTask.setSharedPreference writes after a successful
        // login, so these credentials are the ones saved by that step.
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);


        activity = (MainActivity) getActivity();
        activity.menuTypeSelection(new SurveysViewFragment());


        String email = sp.getString("merchant_email", "");
        String mobile = sp.getString("merchant_mobile", "");

        pwd = sp.getString("password", "");


        // The email takes precedence; the mobile number is used as the login name only when the
        // saved email is an empty string.
        if(email.equals("")){
            user = mobile;
        }else{
            user = email;
        }


        holder = new SurveyListHolder();

            holder.surveyPage = inflater.inflate(R.layout.surveys_page, container, false);


            // The navigation drawer belongs to the activity layout, not the inflated page, so it
            // is looked up on the activity.
            navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.surveyList);

            holder.swipeRefreshLayout = (SwipeRefreshLayout) holder.surveyPage.findViewById(R.id.swipe_refresh_layout_surveys);

            holder.swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            holder.swipeRefreshLayout.setRefreshing(true);
                            // Posting defers the connectivity check until after the refresh
                            // indicator has been switched on.
                            holder.swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {

                                    int connStatus = Utilities.getConnectivityStatus(getContext());
                                    // A status of 0 is treated as offline, as the toast text says:
                                    // the current list is left as is and the indicator is switched
                                    // off here, because no task will do it.
                                    if (connStatus == 0) {
                                        Toast.makeText(getContext(), "No internet access, Normal view is displayed ", Toast.LENGTH_SHORT).show();
                                        holder.swipeRefreshLayout.setRefreshing(false);
                                    } else {
                                        // The task clears the refresh indicator itself once it has
                                        // rebuilt the list.
                                        LoginTask task = new LoginTask(activity, holder.swipeRefreshLayout);
                                        task.execute("login", user, pwd);
                                    }

                                }
                            });

                        }
                    }
            );


            holder.survey_list = (ListView) holder.surveyPage.findViewById(R.id.survey_list);

            // On first display the same offline test chooses between building the list from the
            // tables at once or logging in first, with the progress dialog covering the request.
            int connStatus = Utilities.getConnectivityStatus(getContext());
            if (connStatus == 0) {
                dataSetting2Layouts();
            } else {
                LoginTask task = new LoginTask(activity, holder.swipeRefreshLayout);
                task.execute("login", user, pwd);
                // Showing after execute is still ordered correctly: onPostExecute runs on this
                // main thread, which cannot happen before this method returns, so dismiss always
                // follows show.
                pd.show();
                pd.setCanceledOnTouchOutside(false);
            }






        return holder.surveyPage;
    }


    /**
     * Dismisses the progress dialog if it is showing, then builds a fresh adapter from
     * SurveysTable.getSurvey in table order. survey_ids and store_ids are reset to empty lists
     * here and not filled.
     */
    public void dataSetting2Layouts() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
        survey_ids = new ArrayList<>();
        store_ids = new ArrayList<>();

        surveysTable = new SurveysTable(getContext());

        try {
            List<Survey> surveys = surveysTable.getSurvey();

            // With no surveys, no new adapter is set, so the list keeps whatever adapter it had
            // before.
            if (surveys.size() > 0) {
                SurveysAdapter surveysAdapter = new SurveysAdapter(getContext(), R.layout.survey_item_view, getFragmentManager(), getActivity());
                for (int i = 0; i < surveys.size(); i++) {
                    surveysAdapter.add(surveys.get(i));
                }

                holder.survey_list.setAdapter(surveysAdapter);
                surveysAdapter.notifyDataSetChanged();
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    /**
     * Passes the given store and survey ids plus this fragment's own user_id and surveyed_time to
     * StatisticsFragment. The replacement is added to the back stack so Back returns to this list.
     */
    private void move2StatPage(int store_id, int survey_id) {

        Fragment fragment = new StatisticsFragment();
        Bundle data = new Bundle();
        data.putInt("store_id", store_id);
        data.putInt("survey_id", survey_id);
        data.putInt("user_id", user_id);
        data.putString("surveyed_time", surveyed_time);


        FragmentManager fragmentManager = getFragmentManager();
        fragment.setArguments(data);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null)
                .replace(R.id.container, fragment).commit();

    }


    /**
     * WebViewFragment gets no arguments bundle; its state goes through "userrecord" instead. The
     * survey id is written under both "survey" and "survey_id", store and user ids are reset to 0,
     * the date range and comparison store are blanked, and chart and label are set to "Summary"
     * and "Overall".
     */
    private void move2WebView(int store_id, int survey_id, String split_survey_id) {

        Fragment fragment = new WebViewFragment();

        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("userlogin", true);
        editor.putInt("store_id",0);
        editor.putInt("survey", survey_id);
        editor.putInt("survey_id", survey_id);
        editor.putString("compare_store_id", "");
        editor.putString("split_survey_id", split_survey_id);
        editor.putString("chart", "Summary");
        editor.putString("label", "Overall");
        editor.putString("fromDate", "");
        editor.putString("toDate", "");
        editor.putInt("user_id", 0);
        editor.putString("surveyed_time", "");
        editor.putString("layout_type", "WEB VIEW");
        editor.commit();
        editor.apply();


        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).addToBackStack(null)
                .replace(R.id.container, fragment).commit();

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
     * Builds a store label from a comma-separated list whose first real id sits at index 1. For
     * example, ",4,7,9" splits into ["", "4", "7", "9"] and gives the name of store 4 followed by
     * "...&2 more". Exactly two elements give that one name. One element, which is what an empty
     * string splits into, gives "inactive". A store name of null or "null" also becomes
     * "inactive".
     */
    private String getStores(String activeStores) {
        List<String> active_store_ids = Arrays.asList(activeStores.split(","));
        String storeName;

        if (active_store_ids.size() == 2) {
            storeName = getStoreName(active_store_ids.get(1));

            if (storeName != null && storeName.equals("null")) {
                storeName = "inactive";
            } else {
                if (storeName == null || storeName.equals("null")) {
                    storeName = "inactive";
                }
            }
        }else{
            if(active_store_ids.size() > 2){
                storeName = getStoreName(active_store_ids.get(1)) + "...&" + (active_store_ids.size() - 2) + " more";
                // Concatenating a null name produces the text "null", so this check covers both a
                // missing name and a stored "null".
                if(storeName.contains("null")){
                    storeName = "inactive";
                }
            }else{
                storeName = "inactive";
            }
        }
        return storeName;
    }


    /**
     * Opens a new StoresTable for each lookup and returns the name of the store found for that id
     * string.
     */
    private String getStoreName(String active_store_id) {
        StoresTable storeTable = new StoresTable(getContext());
        Stores store = storeTable.getStore(active_store_id);
        return store.getStoreName();
    }

    /**
     * Runs the login POST off the main thread, then in onPostExecute on the main thread saves the
     * response and rebuilds the enclosing fragment's list. As an inner class it reaches holder and
     * dataSetting2Layouts directly. Its own pwd field shadows the fragment's, is set in
     * doInBackground, and is what setSharedPreference later saves.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        Context ctx;
        Activity activity;
        SwipeRefreshLayout refreshLayout;
        String pwd;

        /**
         * The same Activity is kept both as the Context for the tables and as the Activity for
         * preferences and ImageSaver.
         */
        public LoginTask(Activity ctx, SwipeRefreshLayout swipeRefreshLayout) {
            this.ctx = ctx;
            this.activity = ctx;
            this.refreshLayout = swipeRefreshLayout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Parameters are expected as command, username, password; a command other than "login"
            // makes the task return null.
            if (params[0].equals("login")) {
                String username = params[1];
                pwd = params[2];

                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://reports.example/merchant/public/api/user/reporting-login");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);


                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    String data = URLEncoder.encode("username", "UTF-8") + "=" +
                            URLEncoder.encode(username, "UTF-8");
                    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" +
                            URLEncoder.encode(pwd, "UTF-8");

                    writer.write(data);
                    writer.flush();
                    writer.close();
                    os.close();

                    // Response lines are joined with their line breaks dropped, and the whole body
                    // is returned as text.
                    InputStream is = conn.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    String response = "";
                    while ((line = rd.readLine()) != null) {
                        response += line;
                    }
                    rd.close();
                    is.close();
                    return response;


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (final UnknownHostException une) {
                    une.printStackTrace();
                    return "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "false";
                } finally {
                    if (conn != null) {
                        conn.disconnect();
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
        protected void onPostExecute(String json) {
            storeUserData(json);
            super.onPostExecute(json);
        }


        /**
         * Saves data only when the body is non-empty, is not "false", and its "success" value
         * reads "true". The merchant is saved before the stores. In the other two cases nothing is
         * saved, and the list is rebuilt from the existing tables and the refresh indicator
         * cleared.
         */
        public void storeUserData(String jsonString) {
            try {
                if (!jsonString.isEmpty() && !jsonString.equalsIgnoreCase("false")) {
                    JSONObject root = new JSONObject(jsonString);

                    if (root.getString("success").equals("true")) {
                        saveMerchantInfo(root);

                        saveStores(root);

                    }
                }
                dataSetting2Layouts();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        /**
         * Copies the fields of the "user" object into a Merchant. Any missing key throws before
         * createMerchant and setSharedPreference run, so neither the table nor the preferences
         * change in that case.
         */
        private void saveMerchantInfo(JSONObject root) {
            MerchantTable merchantTable = new MerchantTable(ctx);
            Merchant merchant = new Merchant();
            try {
                JSONObject user = root.getJSONObject("user");

                merchant.setUser_id(user.getInt("user_id"));
                merchant.setRole(user.getString("role"));
                merchant.setName(user.getString("name"));
                merchant.setEmail(user.getString("email"));
                merchant.setMobile(user.getString("mobile"));
                merchant.setGender(user.getString("gender"));
                merchant.setDob(user.getString("dob"));
                merchant.setCity(user.getString("city"));
                merchant.setCountry(user.getString("address"));
                merchant.setPassword(user.getString("password"));

                String pic = user.getString("profile_pic");
                if(pic != null &&!pic.trim().equals("")) {
                    ImageSaver imgSave = new ImageSaver(this.activity);
                    // Starts ImageSaver with the picture URL and its last path segment as the file
                    // name; for example "pics/a/p1.png" gives "p1.png".
                    imgSave.execute(pic, pic.split("/")[pic.split("/").length-1]);

                }

                merchant.setProfile_pic(user.getString("profile_pic"));

                merchantTable.createMerchant(merchant);
                setSharedPreference(merchant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces stored stores and surveys only when "store_ids" is non-empty; an empty array
         * leaves both tables as they were. Both tables are cleared before any insert.
         */
        private void saveStores(JSONObject root) {
            try {
                JSONObject data = root.getJSONObject("store_details");
                JSONArray storeIds = root.getJSONArray("store_ids");

                StoresTable storeTable = new StoresTable(ctx);

                if(storeIds.length() >0) {
                    //remove existing data
                    storeTable.clearStores();


                    SurveysTable surveyTable = new SurveysTable(ctx);
                    surveyTable.clearTable();


                    for (int i = 0; i < storeIds.length(); i++) {
                        String storeId = storeIds.getString(i);
                        // Each id in "store_ids" is a key into the "store_details" object. The
                        // store row gets the id parsed as an int, while surveys keep the id as a
                        // string.
                        JSONObject storeDetails = data.getJSONObject(storeId);

                        Stores store = new Stores();

                        store.setStoreId(Integer.parseInt(storeId));
                        store.setStoreName(storeDetails.getString("name"));
                        store.setStoreLocation(storeDetails.getString("location"));

                        storeTable.insertStore(store);

                        JSONArray surveys = storeDetails.getJSONArray("survey_list");
                        // Every survey object under a store becomes one row, so a survey listed
                        // under two stores is inserted twice with the same survey id.
                        for (int j = 0; j < surveys.length(); j++) {
                            Survey survey = new Survey();
                            JSONObject surveyObj = surveys.getJSONObject(j);


                            survey.setId(surveyObj.getInt("survey_id"));
                            survey.setTitle(surveyObj.getString("title"));
                            survey.setStore_id(storeId);
                            survey.setAllStores(surveyObj.getString("all_stores"));
                            survey.setType(surveyObj.getString("type"));
                            survey.setActiveStores(surveyObj.getString("active_stores"));
                            survey.setParticipants(surveyObj.getString("participants"));
                            survey.setCreatedAt(surveyObj.getString("created_at"));

                            // split entries are stored as "<id>_<display>" joined by " .-. "
                            String split_data = "";
                            String ids = surveyObj.getString("split_ids");
                            if(!ids.isEmpty() && ids.length() > 0){
                                // The trimmed string loses its first character before splitting,
                                // so ",12,15" yields ["12","15"]. The k-th id is paired with the
                                // k-th entry of the JSON array text in "display_name". For
                                // example, display entries "A" and "B" give "12_A .-. 15_B".
                                String[] split_ids = surveyObj.getString("split_ids").trim().substring(1).split(",");

                                JSONArray displayObjs = new JSONArray(surveyObj.getString("display_name"));

                                for (int k = 0; k< displayObjs.length(); k++){
                                    JSONObject displyObj = displayObjs.getJSONObject(k);
                                    if (split_data.equals("")) {
                                        split_data = split_ids[k] + "_" +displyObj.getString("display");
                                    }else{
                                        split_data = split_data + " .-. " +split_ids[k] + "_" + displyObj.getString("display");
                                    }
                                }
                            }

                            // Surveys with an empty "split_ids" are stored with empty split data.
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
         * Writes the login flag and the merchant's identity into "userrecord", the file
         * onCreateView reads. The password saved is the one sent in this request, not the one in
         * the response.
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
     * Groups the views created in onCreateView so that the refresh listener, dataSetting2Layouts
     * and LoginTask all reach the same instances.
     */
    public class SurveyListHolder {
        public View surveyPage;
        public ListView survey_list;
        public SwipeRefreshLayout swipeRefreshLayout;
    }

}
