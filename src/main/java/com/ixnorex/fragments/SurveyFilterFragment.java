/*
 * Builds the report filter screen and hands the chosen filters to the web report view. onCreate
 * restores the last filter values from the "userrecord" preferences, and fragment arguments
 * replace them when present. onCreateView shows a progress dialog and runs LoginTask, which
 * refreshes the local merchant, store and survey tables and then calls mainFilterDefinations to
 * wire the spinners. Picking a survey fills the store spinner; store, split and date-type changes
 * go through getUsers to GetCustomerInfo, whose response is cached in TinyDB and fills the
 * customer and date spinners. The report button writes the current selections back to the
 * preferences and replaces the container with WebViewFragment.
 */
package com.ixnorex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomDatePicker;
import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.TinyDB;
import com.ixnorex.database.CustomerTable;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all filter state in fields shared by the spinner listeners and the two AsyncTask inner
 * classes, so most methods depend on earlier steps having set those fields.
 */
public class SurveyFilterFragment extends Fragment {

    Spinner store_selection,
            survey_selection,
            split_survey_selection,
            filter_by_date,
            user_selection,
            surveyed_date_selection,
            chart_selction;
    TextView fromDate, toDate;
    TextView fromDate_1, toDate_1, data;
    /**
     * Current store, survey and user ids, read from preferences or arguments; the spinner
     * listeners and move2WebView overwrite them later.
     */
    int store_id;
    int survey_id;
    String _store_id;
    String _survey_id;
    int user_id;
    String surveyed_time;

    View filterPage;

    LinearLayout custome_date_layout, custome_date_layout_1,customer_names_layout;

    Button reportButton;

    SurveysTable surveyTable;
    StoresTable storetable;
    CustomerTable customerTable;
    List<Stores> stores;
    List<Survey> surveys;
    TinyDB tinyDb;

    MainActivity activity;
    Typeface face;

    LinearLayout survey_dates_layout, split_survey_layout;


    /**
     * store_ids matches the store spinner position by position; when a survey has more than one
     * store, index 0 holds 0 for the "All" entry.
     */
    List<Integer> store_ids, customer_ids;
    /**
     * Parallel to the survey spinner: position i in the spinner maps to survey_ids.get(i).
     */
    List<Integer> survey_ids;

    /**
     * Starts at 1; onCreate replaces it from the arguments, and onCreateView replaces it again
     * with code1 when code1 is nonzero.
     */
    int filter_type = 1;
    int user_id_index = 0;
    /**
     * A _user_id of "0" means no single participant is chosen; it becomes "0" again whenever "All"
     * or "NA" is picked.
     */
    String _user_id = "0", _surveyed_date = "0";
    int code1;

    public static String MODE_COMPARE = "COMPARE";
    public static String MODE_USER_FILTER = "USER-FILTER";

    ScrollView user_filters;

    /**
     * user_ids and user_names come from the participants response, with one entry per participant
     * in the same order; split_survey_ids holds the ids of the two split categories for the
     * current split survey.
     */
    List<String> user_ids,split_survey_ids, user_names, active_stores;
    /**
     * Each participant's voted_at dates, keyed by the numeric user id.
     */
    Map<Integer,List<String>> user_dates;
    Map<String,String> surveyed_times;


    /**
     * The "userrecord" preferences file, which LoginTask.setSharedPreference and move2WebView also
     * write.
     */
    SharedPreferences sp;

    /**
     * Progress dialog shown during login and during each participants request;
     * mainFilterDefinations and GetCustomerInfo.onPostExecute dismiss it.
     */
    CustomProgressDialog pd;


    /**
     * Login identifier and password read in onCreate and sent by LoginTask.
     */
    String user;
    String pwd;
    String split_survey_id;
    public SurveyFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file is written by move2WebView, so returning to this screen
        // restores the last report's filters.
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);


        face = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");

        // Missing keys fall back to 0, "0" or "", which later code treats as no saved selection.
        store_id = sp.getInt("store_id",0);
        survey_id = sp.getInt("survey_id",0);
        user_id = sp.getInt("user_id",0);
        split_survey_id = sp.getString("split_survey_id","0");
        surveyed_time = sp.getString("surveyed_time","");




        // Arguments take priority over preferences. A missing int argument reads as 0, and a
        // missing string argument reads as null. TinyDB is only created here; otherwise
        // setCustomerInfo creates it on first use.
        if (getArguments() != null) {

            tinyDb = new TinyDB(getContext());
            store_id = getArguments().getInt("store_id");
            survey_id = getArguments().getInt("survey_id");
            user_id = getArguments().getInt("user_id");
            surveyed_time = getArguments().getString("surveyed_time");

            filter_type = getArguments().getInt("filter_type");

            split_survey_id = getArguments().getString("split_survey_id");
        }




        // Created before any listener can run, because the listeners add to and clear these lists.
        store_ids = new ArrayList<>();
        survey_ids = new ArrayList<>();
        user_ids = new ArrayList<>();
        user_names = new ArrayList<>();
        split_survey_ids = new ArrayList<>();
        user_dates = new HashMap<>();

        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();

        activity.menuTypeSelection(new SurveyFilterFragment());
        activity.redirectNoInternetConnection();


        String email = sp.getString("merchant_email", "");
        String mobile = sp.getString("merchant_mobile", "");
        pwd = sp.getString("password", "");

        // Logs in with the saved email, or with the saved mobile number when no email is stored.
        if (email.equals("")) {
            user = mobile;
        } else {
            user = email;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A nonzero code1 takes priority over the filter_type taken from the arguments.
        if(code1!=0){
            filter_type = code1;
        }

            // filterPage must be set before LoginTask finishes, because mainFilterDefinations
            // looks up every control inside it.
            filterPage = inflater.inflate(R.layout.filters, container, false);
            pd = new CustomProgressDialog(getContext());
            user_filters = filterPage.findViewById(R.id.user_filters);
            user_filters.setVisibility(View.VISIBLE);


        // The dialog stays up until LoginTask's onPostExecute reaches mainFilterDefinations, which
        // dismisses it.
        pd.show();

        // Login runs each time the view is created, and the spinners are wired only after it
        // completes. Survey and store data therefore always come from the local tables as they
        // stand after this refresh, even when the request fails.
        LoginTask task = new LoginTask(getActivity());
        task.execute("login", user, pwd);


        return filterPage;

    }


    /**
     * Dismisses the login dialog first, so it closes even when the fragment is detached. It then
     * returns early if the fragment is detached, because getContext and getResources would not
     * work there. All views are looked up before setSurveys, because the survey listener uses the
     * store, split and date controls.
     */
    private void mainFilterDefinations() {
        pd.dismiss();
        if (!isAdded()) {
            return;
        }

        //Spinner

        store_selection = filterPage.findViewById(R.id.store_names);
        survey_selection = filterPage.findViewById(R.id.survey_names);
        split_survey_layout = filterPage.findViewById(R.id.split_survey_names_layout);
        split_survey_selection = filterPage.findViewById(R.id.split_survey_selection);
        user_selection = filterPage.findViewById(R.id.customer_names);
        surveyed_date_selection = filterPage.findViewById(R.id.surveyed_time);
        filter_by_date = filterPage.findViewById(R.id.date_selection);


        // The date types come from the filter_date_type array resource; the entry "Date Range"
        // switches getUsers to the custom date fields.
        ArrayAdapter<String> FilterTypeListAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_checked_view,
                android.R.id.text1,
                getResources().getStringArray(R.array.filter_date_type));

        filter_by_date.setAdapter(FilterTypeListAdapter);

        //TV
        fromDate = filterPage.findViewById(R.id.fromDate);
        toDate = filterPage.findViewById(R.id.toDate);



        //Layouts

        customer_names_layout = filterPage.findViewById(R.id.customer_names_layout);
        // Hidden until a participants response arrives; setCustomerstoFilter shows it again when
        // there is at least one participant.
        customer_names_layout.setVisibility(View.GONE);


        survey_dates_layout = filterPage.findViewById(R.id.surveyed_dates_layout);



        custome_date_layout = filterPage.findViewById(R.id.custom_date_layout);

        // Attaching the survey adapter starts the chain survey, then store list, then participants
        // request, so the survey spinner is set up before the date-type listener.
        setSurveys(survey_selection);

        filterByDateListener(filter_by_date);


        reportButton = filterPage.findViewById(R.id.reportButton);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Connectivity status 0 means offline; in that case the click does nothing.
                if (Utilities.getConnectivityStatus(getContext()) != 0) {
                    move2WebView();
                }

            }
        });


    }


    /**
     * Reads the surveys saved by LoginTask.saveStores. It builds four lists indexed by spinner
     * position (titles, ids, active stores, types) and restores the saved survey selection. The
     * preference "survey_id" is tried first and "survey" second, because move2WebView writes the
     * same id under both keys.
     */
    private void setSurveys(final Spinner survey_selection) {

        SurveysTable stable = new SurveysTable(getContext());

        try {
            final List<Survey> surveys = stable.getSurvey();
            String[] survey_names = new String[surveys.size()];
            survey_ids = new ArrayList<Integer>();
            active_stores = new ArrayList<String>();
            final List<String> survey_type = new ArrayList<>();

            if (surveys.size() > 0) {
                for (int i = 0; i < surveys.size(); i++) {
                    Survey survey = surveys.get(i);

                    survey_names[i] = survey.getTitle();

                    // add(i, ...) appends here, because survey_ids was just recreated and i counts
                    // up from 0.
                    survey_ids.add(i, survey.getId());

                    // activeStores strips the outer characters of the stored list, so "[3,5]"
                    // becomes "3,5".
                    active_stores.add(i, activeStores(survey.getActiveStores()));

                    survey_type.add(i, survey.getType());

                }


                final ArrayAdapter<String> survey_selection_adp2 = new ArrayAdapter<String>(getContext(), R.layout.spinner_checked_view,
                        survey_names);
                survey_selection.setAdapter(survey_selection_adp2);

                survey_id = sp.getInt("survey_id",0);

                if (survey_id == 0) {
                    survey_id = sp.getInt("survey", 0);
                }


                if (survey_id != 0) {
                    // Translates the saved survey id into a spinner position through the parallel
                    // survey_ids list.
                    int index = survey_ids.indexOf(survey_id);

                    survey_selection.setSelection(index);

                    survey_selection_adp2.notifyDataSetChanged();

                }

                // The spinner also reports its initial selection through this listener, and that
                // first call loads the store list for the restored survey.
                survey_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {



                        if(survey_type.get(position).equals("4")){
                            // this is split type

                            split_survey_layout.setVisibility(View.VISIBLE);

                            final Survey survey = surveys.get(position);
                            String splitCategeries = survey.getSplitData();
                            // The split data is built by saveStores as "id_display" pairs joined
                            // by " .-. ". For example, "12_Morning .-. 13_Evening" gives the names
                            // Morning and Evening and the ids "12" and "13". Only the first two
                            // pairs are read.
                            String[] categeries = splitCategeries.split(" .-. ");

                            final String[] split_surveys = new String[categeries.length];
                            split_surveys[0] = (categeries[0].split("_"))[1];
                            split_surveys[1] = (categeries[1].split("_"))[1];


                            // The ids are cleared before refilling, so positions 0 and 1 always
                            // belong to the survey just picked.
                            split_survey_ids.clear();

                            split_survey_ids.add(0,categeries[0].split("_")[0]);
                            split_survey_ids.add(1,categeries[1].split("_")[0]);



                            final ArrayAdapter<String> split_survey_selection_adp2 = new ArrayAdapter<String>(getContext(), R.layout.spinner_checked_view,
                                    split_surveys);
                            split_survey_selection.setAdapter(split_survey_selection_adp2);

                            // A saved split id of "0" or "" means no split was chosen before, so
                            // the default first entry is kept.
                            split_survey_id = sp.getString("split_survey_id","0");


                            if (!split_survey_id.equals("0") && !split_survey_id.equals("")) {
                                int index = split_survey_ids.indexOf(split_survey_id);

                                split_survey_selection.setSelection(index);

                                split_survey_selection_adp2.notifyDataSetChanged();

                            }


                            split_survey_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Only the split spinner's own id is refreshed here. getUsers
                                    // then reads the store and survey from their spinners when it
                                    // builds the request.
                                    split_survey_id = split_survey_ids.get(position);

                                    getUsers(store_id,survey_id);

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }else{
                            // normal

                            split_survey_layout.setVisibility(View.GONE);
                            // With no adapter, the split spinner reports position -1, so getUsers
                            // and move2WebView send the split id "0".
                            split_survey_selection.setAdapter(null);
                        }

                        try {
                            // Rebuilds the store spinner for the survey at this position; a
                            // ParseException from the table is only logged.
                            getStoreList(survey_ids.get(position));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the first and last character of the stored list, so "[4,7]" gives "4,7". A null or
     * empty input gives "0".
     */
    public String activeStores(String str){
        String tmp;

        if(str != null && !str.equals("") && str.length() > 0){
            tmp = str.substring(1,str.length()-1);
        }else{
            tmp = "0";
        }

        return tmp;
    }



    /**
     * Looks up the survey in the local table, strips the outer characters of its all_stores value
     * and splits the rest on commas. For example, "[2,9]" gives the ids "2" and "9", which load
     * two stores. Each store is read from StoresTable before the spinner labels are built.
     */
    public void getStoreList(int survey_id) throws ParseException {



        int i;
        SurveysTable surveysTable = new SurveysTable(getContext());

        Survey survey = surveysTable.getSurvey(survey_id);

        String storeStr = survey.getAllStores();

        storeStr = storeStr.substring(1, storeStr.length() - 1);
        String[] store_id_array = storeStr.split(",");

        List<Stores> stores = new ArrayList<>();

        StoresTable storesTable = new StoresTable(getContext());

        for (i = 0; i < store_id_array.length; i++) {
            stores.add(i, storesTable.getStore(store_id_array[i]));
        }

        String[] store_names;

        // With more than one store, "All" (id 0) comes first. For the ids 2 and 9 the names become
        // ["All", store 2, store 9] and the leading ids [0, 2, 9]. Inserting at explicit indexes
        // from 0 keeps these ids at the front of store_ids, matching the spinner positions.
        if (stores.size() > 1) {
            store_names = new String[stores.size() + 1];

            store_ids.add(0, 0);

            store_names[0] = "All";

            for (i = 0; i < stores.size(); i++) {
                store_names[i + 1] = stores.get(i).getStoreName();
                store_ids.add(i + 1, stores.get(i).getStoreId());
            }

        } else if (stores.size() == 1) {

            // A single store gets no "All" entry, so position 0 is that store.
            store_names = new String[stores.size()];

            store_names[0] = stores.get(0).getStoreName();

            store_ids.add(0, stores.get(0).getStoreId());
        } else {
            // No stores gives one placeholder entry, mapped to id 0.
            store_names = new String[]{"No Stores Available"};
            store_ids.add(0, 0);
        }


        setStores(survey_id, store_names, store_ids);


    }

    /**
     * Installs the store names and restores the store id saved in the preferences by mapping it
     * through store_ids to a spinner position. Each selection then requests the participants for
     * that store.
     */
    protected void setStores(final int survey_id, String[] store_names, final List<Integer> store_ids) {

        final ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getContext(), R.layout.spinner_checked_view,
                store_names);
        store_selection.setAdapter(adp2);


        store_id = sp.getInt("store_id", 0);


        if (survey_id != 0) {
            int index = store_ids.indexOf(store_id);
            store_selection.setSelection(index);
            adp2.notifyDataSetChanged();
        }


        store_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Passes the id at the same position in store_ids, for example 0 for "All".
                getUsers(store_ids.get(position), survey_id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }





    /**
     * A date-type change refetches the participants. getUsers decides between an immediate request
     * and waiting for a date range.
     */
    private void filterByDateListener(final Spinner filter_by_date) {
        filter_by_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


                getUsers(store_id, survey_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    /**
     * For "Date Range" it only shows the date fields and attaches pickers, and the request waits
     * until both dates are filled. For any other type it builds the request at once from the
     * current spinner selections and leaves both dates empty. The store_id and survey_id
     * parameters are used only by the date listeners.
     */
    private void getUsers(final int store_id, final int survey_id) {

        if (filter_by_date.getSelectedItem().toString().equals("Date Range")) {

            custome_date_layout.setVisibility(View.VISIBLE);

            setDateListener(fromDate, store_id, survey_id);
            setDateListener(toDate, store_id, survey_id);

        } else {

            custome_date_layout.setVisibility(View.GONE);

            if (Utilities.getConnectivityStatus(getContext()) != 0) {
                int selected_store_id = 0;

                String label;

                // The store spinner reports -1 while it has no adapter, in which case store id 0
                // is sent.
                if (store_selection.getSelectedItemPosition() >= 0) {
                    selected_store_id = store_ids.get(store_selection.getSelectedItemPosition());
                }

                int selected_survey_id = survey_ids.get(survey_selection.getSelectedItemPosition());
                label = filter_by_date.getSelectedItem().toString();

                // Spaces become underscores for the request, matching the label that move2WebView
                // saves.
                label = label.replaceAll(" ", "_");

                if(split_survey_selection.getSelectedItemPosition() >= 0){
                    split_survey_id = split_survey_ids.get(split_survey_selection.getSelectedItemPosition());
                }else{
                    split_survey_id = "0";
                }




                Map<String, String> data = new HashMap<>();

                data.put("store_id", selected_store_id + "");
                data.put("survey_id", selected_survey_id + "");
                data.put("split_survey_id",split_survey_id);
                data.put("label", label);
                data.put("date-from", "");
                data.put("date-to", "");

                callGetCustomerInfo(data);


            } else {
                Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }

    }



    /**
     * Checks connectivity again, because getUsers is not the only caller. The dialog is shown
     * after the task starts, and the task's onPostExecute dismisses it.
     */
    private void callGetCustomerInfo(Map<String,String> data){



        if (Utilities.getConnectivityStatus(getContext()) != 0) {

            GetCustomerInfo customerInfo = new GetCustomerInfo(getContext(), data);
            customerInfo.execute();

            pd.show();
        }else{
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clicking the row that holds the date text opens CustomDatePicker bound to that TextView.
     * When the picker changes the text, the watcher rebuilds the same request as getUsers, this
     * time with both dates.
     */
    private void setDateListener(final TextView date,
                                 final int store_id,
                                 final int survey_id) {

        ((View) date.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialogFragment = new CustomDatePicker(date);
                dialogFragment.show(getFragmentManager(), "start_date_picker");
                date.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {


                        int selected_store_id = 0;
                        String label;

                        if (store_selection.getSelectedItemPosition() >= 0) {
                            selected_store_id = store_ids.get(store_selection.getSelectedItemPosition());
                        }
                        int selected_survey_id = survey_ids.get(survey_selection.getSelectedItemPosition());
                        label = filter_by_date.getSelectedItem().toString();

                        // "Date Range" becomes "Date_Range", the same form that getUsers sends.
                        label = label.replaceAll(" ", "_");


                        if(split_survey_selection.getSelectedItemPosition() >= 0){
                            split_survey_id = split_survey_ids.get(split_survey_selection.getSelectedItemPosition());
                        }else{
                            split_survey_id = "0";
                        }

                        String from_date = fromDate.getText().toString();
                        String to_date = toDate.getText().toString();


                        from_date = from_date.replaceAll(" ", "_");
                        to_date = to_date.replaceAll(" ", "_");

                        // A request is sent only once both fields contain "-", so picking just the
                        // first date sends nothing.
                        if (from_date.contains("-") && to_date.contains("-")) {

                            Map<String, String> data = new HashMap<>();

                            data.put("store_id", selected_store_id + "");
                            data.put("survey_id", selected_survey_id + "");
                            data.put("label", label);
                            data.put("date-from", from_date);
                            data.put("date-to", to_date);
                            data.put("split_survey_id",split_survey_id);


                            callGetCustomerInfo(data);
                        }


                    }
                });
            }
        });
    }


    /**
     * Reads the participant ids and names that setCustomerInfo saved in TinyDB and fills the
     * customer spinner. The list starts with "All" when there are two or more names, is the single
     * name when there is one, and is a hidden "NA" entry when there are none. Choosing a
     * participant fills the surveyed-date spinner from that participant's cached dates.
     */
    private void setCustomerstoFilter(){


        List<String> user_names = tinyDb.getListString("user_name");
        final List<String> user_ids = tinyDb.getListString("user_id");


        String[] customer_names;

        if (user_names.size() > 1) {

            customer_names = new String[user_names.size() + 1];


            customer_names_layout.setVisibility(View.VISIBLE);

            customer_names[0] = "All";
            for (int i = 0; i < user_names.size(); i++) {
                customer_names[i + 1] = user_names.get(i);
            }


        } else if (user_names.size() == 1) {

            customer_names = new String[user_names.size()];

            customer_names_layout.setVisibility(View.VISIBLE);

            customer_names[0] = user_names.get(0);

        } else {

            customer_names = new String[1];

            customer_names_layout.setVisibility(View.GONE);

            customer_names[0] = "NA";
        }



        ArrayAdapter<String> customersListAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_checked_view,
                android.R.id.text1,
                customer_names);



        // The dates row stays hidden until a specific participant is picked below.
        survey_dates_layout.setVisibility(View.GONE);



        user_selection.setAdapter(customersListAdapter);

        user_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // "All" resets the participant to "0" and hides the surveyed-date row.
                if(user_selection.getSelectedItem() == "All"){

                    _user_id = "0";

                    ((View)surveyed_date_selection.getParent()).setVisibility(View.GONE);

                }else if(user_selection.getSelectedItem() == "NA"){
                    // if participants are not available
                    _user_id = "0";
                    ((View)surveyed_date_selection.getParent()).setVisibility(View.VISIBLE);

                }else {

                    ((View)surveyed_date_selection.getParent()).setVisibility(View.VISIBLE);


                    // A single-name list has no "All" entry, so position 0 maps to user_ids[0].
                    // Otherwise position 1 maps to user_ids[0], and so on.
                    if(user_ids.size() == 1) {
                        _user_id = user_ids.get(0);
                    }else{
                        _user_id = user_ids.get(position-1);

                    }

                    // setCustomerInfo stores each participant's dates in TinyDB as one
                    // comma-joined string under the user id, so "d1,d2" splits back into two
                    // dates.
                    List<String> voted_dates = Arrays.asList(tinyDb.getString(_user_id).split(","));
                    final String[] survey_times;

                    // Two or more dates get an "All" entry first. For "d1,d2" the spinner shows
                    // ["All", "d1", "d2"].
                    if (voted_dates.size() > 1) {

                        survey_dates_layout.setVisibility(View.VISIBLE);

                        survey_times = new String[voted_dates.size() + 1];
                        survey_times[0] = "All";
                        for (int l = 0; l < voted_dates.size(); l++) {
                            survey_times[l + 1] = voted_dates.get(l);
                        }


                    } else if (voted_dates.size() == 1) {
                        survey_dates_layout.setVisibility(View.VISIBLE);
                        survey_times = new String[]{voted_dates.get(0)};


                    } else {

                        survey_dates_layout.setVisibility(View.GONE);

                        survey_times = new String[]{"NA"};


                    }

                    final ArrayAdapter<String> adp2 = new ArrayAdapter<>(getContext(),
                            R.layout.spinner_checked_view, survey_times);

                    surveyed_date_selection.setAdapter(adp2);

                    surveyed_date_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // Position 0 is either "All" or the only date, and it sets
                            // _surveyed_date to null.
                            if (i > 0) {
                                _surveyed_date = survey_times[i];
                            } else {
                                _surveyed_date = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            return;
                        }
                    });

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    /**
     * Gathers the current selections, saves them in the preferences that the report screen reads,
     * and replaces the container with WebViewFragment. Store and survey ids come from the parallel
     * lists at the selected positions. The customer and date come from the participant spinners.
     */
    private void move2WebView(){



        Fragment fragment = new WebViewFragment();

        store_id = store_ids.get(store_selection.getSelectedItemPosition());
        survey_id = survey_ids.get(survey_selection.getSelectedItemPosition());





        String label = filter_by_date.getSelectedItem().toString();
        label = label.replaceAll(" ", "_");

        int customer_id = 0;
        String selectionDate = "";


        // This user_ids is the field filled by setCustomerInfo, not the local copy in
        // setCustomerstoFilter. With no participants, the customer stays 0 and the date stays "".
        if(user_ids.size() > 0){

            if(user_ids.size() == 1){
                customer_id = Integer.valueOf(user_ids.get(user_selection.getSelectedItemPosition()));
                selectionDate = surveyed_date_selection.getSelectedItem().toString();

            }else{
                // With several participants, position 0 is "All", so a customer is sent only from
                // position 1 upward, shifted down by one.
                if(user_selection.getSelectedItemPosition() >= 1){
                    customer_id = Integer.valueOf(user_ids.get(user_selection.getSelectedItemPosition()-1));
                    selectionDate = surveyed_date_selection.getSelectedItem().toString();

                }
            }


        }

        // "All" is saved as an empty date.
        if(selectionDate.equals("All")){
            selectionDate = "";
        }




        SharedPreferences.Editor sEdit = sp.edit();
        sEdit.putString("chart","Summary");
        sEdit.putBoolean("userlogin", true);
        sEdit.putInt("store_id", store_id);
        sEdit.putInt("survey_id", survey_id);
        // The same id is written under both keys, which setSurveys reads in turn.
        sEdit.putInt("survey", survey_id);
        sEdit.putString("compare_store_id", "");



        // A spinner with no adapter (a non-split survey) reports -1 and saves "0".
        if(split_survey_selection.getSelectedItemPosition() >= 0 ){

            split_survey_id = split_survey_ids.get(split_survey_selection.getSelectedItemPosition());

            sEdit.putString("split_survey_id",split_survey_id);
        }else{

            sEdit.putString("split_survey_id","0");
        }



        sEdit.putString("label", label.replaceAll(" ", "_"));


        // The picked dates are saved only for the date range type; for other types, earlier
        // fromDate and toDate values stay in the preferences.
        if (label.equals("Date Range") || label.equals("Date_Range")) {
            String from_date = fromDate.getText().toString();
            String to_date = toDate.getText().toString();
            from_date = from_date.replace(" ", "_");
            to_date = to_date.replace(" ", "_");
            sEdit.putString("fromDate", from_date.replaceAll("_", " "));
            sEdit.putString("toDate", to_date.replaceAll("_", " "));
        }



        sEdit.putInt("user_id", customer_id);
        sEdit.putString("surveyed_time", selectionDate);

        sEdit.putString("layout_type", "WEB VIEW");

        // commit writes to disk at once, so the values are stored before WebViewFragment is
        // created below.
        sEdit.commit();
        sEdit.apply();

        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.beginTransaction().
                setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation).
                replace(R.id.container, fragment)
                .commit();

    }


    /**
     * Rebuilds the participant caches from a successful participants response. It clears TinyDB
     * and the three collections, then for each entry of user_details it appends the id and the
     * capitalised name. It also joins the voted_at dates, so ["a","b"] becomes "a,b", and stores
     * them under the user id. The id and name lists are saved to TinyDB last, so a JSONException
     * partway through leaves those two keys unwritten.
     */
    private void setCustomerInfo(JSONObject root){


        try {

            // tinyDb is null when onCreate received no arguments; otherwise the old entries are
            // cleared so dates from an earlier request do not remain.
            if(tinyDb == null){
                tinyDb = new TinyDB(getContext());
            }else{
                tinyDb.clear();
            }

            if(user_ids == null){
                user_ids = new ArrayList<>();
            }else{
                user_ids.clear();
            }

            if(user_names == null){
                user_names = new ArrayList<>();
            }else{
                user_names.clear();
            }
            if(user_dates == null){
                user_dates = new HashMap<>();
            }else{
                user_dates.clear();
            }


            JSONObject userInfo;
            JSONArray userDetails = root.getJSONArray("user_details");


            for(int i = 0;i< userDetails.length(); i++){

                userInfo = userDetails.getJSONObject(i);

                user_ids.add(userInfo.getString("user_id"));
                user_names.add(Utilities.firstLetterUppercase(userInfo.getString("name").trim()));




                JSONArray votes = userInfo.getJSONArray("voted_at");
                List<String> userVotes = new ArrayList<>();

                for(int j = 0;j< votes.length();j++) {

                    userVotes.add(votes.getString(j));

                }

                String date = "";

                // Builds the same dates as userVotes, but as one comma-separated string for
                // TinyDB, with no trailing comma.
                for(int j = 0;j< votes.length();j++) {
                    if(j == 0){
                        date = votes.getString(j);
                    }else {

                        date += "," + votes.getString(j);
                    }

                }

                user_dates.put(userInfo.getInt("user_id"),userVotes);
                tinyDb.putString(userInfo.getString("user_id"),date);







            }

            // The casts hold because both lists are always created as ArrayList, either in
            // onCreate or just above.
            tinyDb.putListString("user_id", (ArrayList<String>) user_ids);
            tinyDb.putListString("user_name", (ArrayList<String>) user_names);



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    // Inner Class

    public class LoginTask extends AsyncTask<String,Void,String> {
        /**
         * Keeps the password from doInBackground so that setSharedPreference can save it.
         */
        String pwd;
        /**
         * ctx and activity both refer to the Activity passed to the constructor.
         */
        Context ctx;
        SwipeRefreshLayout refreshLayout;
        Activity activity;

        public LoginTask(Activity ctx){
            this.ctx = ctx;
            this.activity = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Handles only the "login" command: it posts a form-encoded username and password and
         * returns the response body with its lines joined without separators. It returns "false"
         * when the host is unknown or on any other IOException. It returns null for a malformed
         * URL or any other command. The connection is closed in finally on every path.
         */
        @Override
        protected String doInBackground(String... strings) {



            if(strings[0].equals("login")){

                String username = strings[1];
                pwd = strings[2];

                URL url;
                String data;

                HttpURLConnection httpURLConnection = null;
                try {
                    url = new URL("https://api.example/merchant/public/api/user/reporting-login");
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");

                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                    // Keys and values are URL-encoded, so characters such as "&" or "=" in the
                    // password cannot break the form.
                    data =  URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8") + "&"+
                            URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");


                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String json = "", line = "";
                    while ((line = bufferedReader.readLine()) != null){
                        json = json+line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    return json;


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }  catch (UnknownHostException e) {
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

        /**
         * Runs on the UI thread, which storeUserData needs because it ends by building the views.
         */
        @Override
        protected void onPostExecute(String s) {

            storeUserData(s);
            super.onPostExecute(s);
        }

        /**
         * Parses the login response only when it is neither empty nor "false", and saves the
         * merchant and store data only when "success" is "true". A null response throws
         * NullPointerException, which is caught. mainFilterDefinations runs on every path, so the
         * screen is built from the local tables even after a failed login.
         */
        public void storeUserData(String s){
            JSONObject root;

            try {

                if(!s.isEmpty() && !s.equalsIgnoreCase("false")){

                    root = new JSONObject(s);

                    if(root.getString("success").equals("true")){

                        // The merchant is saved before the stores; a JSONException inside
                        // saveMerchantInfo is handled there and does not stop saveStores.
                        saveMerchantInfo(root);
                        saveStores(root);



                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            mainFilterDefinations();
        }

        /**
         * Copies the "user" object into a Merchant. The "address" field goes into country. The
         * profile picture is downloaded by ImageSaver under the last path segment of its value, so
         * "a/b/pic.png" is saved as "pic.png". The merchant is then stored in MerchantTable and
         * its login details in the preferences.
         */
        private void saveMerchantInfo(JSONObject root) {


            MerchantTable merchantTable = new MerchantTable(ctx);
            Merchant merchant = new Merchant();

            JSONObject userInfo;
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

                if(pic != null && !pic.trim().equals("")) {
                    ImageSaver saver = new ImageSaver(activity);
                    saver.execute(pic, pic.split("/")[pic.split("/").length - 1]);
                }

                merchant.setProfile_pic(userInfo.getString("profile_pic"));

                merchantTable.createMerchant(merchant);

                // Runs only when every field above was read; a missing key skips both the table
                // insert and the preference update.
                setSharedPreference(merchant);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Replaces the local store and survey tables with the response data, but only when
         * store_ids is not empty. An empty list keeps the existing tables. Each store id is looked
         * up in store_details, and every survey in that store's survey_list is inserted with that
         * store id.
         */
        private void saveStores(JSONObject root) {

            try {
                JSONObject data  = root.getJSONObject("store_details");

                JSONArray storeIds = root.getJSONArray("store_ids");

                StoresTable storeTable = new StoresTable(ctx);

                if(storeIds.length() > 0){


                    // Both tables are cleared before inserting, so stores and surveys no longer in
                    // the response are removed.
                    storeTable.clearStores();

                    SurveysTable surveyTable = new SurveysTable(ctx);
                    surveyTable.clearTable();
                    for (int i = 0; i < storeIds.length(); i++) {

                        String storeId = storeIds.getString(i);

                        JSONObject storeDetails = data.getJSONObject(storeId);

                        Stores store = new Stores();

                        store.setStoreId(Integer.parseInt(storeId));
                        store.setStoreName(storeDetails.getString("name"));
                        store.setStoreLocation(storeDetails.getString("location"));

                        storeTable.insertStore(store);


                        JSONArray surveys = storeDetails.getJSONArray("survey_list");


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

                            String split_data = "";

                            // split_ids and display_name line up by index. After the first
                            // character is dropped and the text is split on commas, the k-th id is
                            // paired with the k-th display name. For example, ids "12" and "13"
                            // with displays "Morning" and "Evening" give "12_Morning .-.
                            // 13_Evening", which setSurveys splits on " .-. " and "_".
                            String ids = surveyObj.getString("split_ids");


                            if(!ids.isEmpty() && ids.length() > 0) {


                                String split_ids = surveyObj.getString("split_ids").trim();
                                split_ids = split_ids.substring(1);
                                String[] categeries = split_ids.split(",");
                                JSONObject displyObj;

                                JSONArray displayObjs = new JSONArray(surveyObj.getString("display_name"));

                                for (int k = 0; k < displayObjs.length(); k++) {
                                    displyObj = displayObjs.getJSONObject(k);
                                    if (split_data.equals("")) {
                                        split_data = categeries[k] + "_" + displyObj.getString("display");
                                    } else {
                                        split_data = split_data + " .-. " + categeries[k] + "_" + displyObj.getString("display");
                                    }
                                }
                            }

                            // Surveys with no split ids get an empty split string.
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
         * Saves the login identity that onCreate reads next time: email or mobile as the
         * identifier, and the password sent with this task.
         */
        public void setSharedPreference(Merchant merchant){

            SharedPreferences sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);

            SharedPreferences.Editor sEdit = sp.edit();

            sEdit.putBoolean("userlogin", true);
            sEdit.putInt("merchant_id",merchant.getUser_id());
            sEdit.putString("merchant_name",merchant.getName());
            sEdit.putString("merchant_email",merchant.getEmail());
            sEdit.putString("merchant_mobile",merchant.getMobile());
            sEdit.putString("profile_pic",merchant.getProfile_pic());
            sEdit.putString("password",pwd);


            sEdit.apply();
            sEdit.commit();

        }


    }

    /**
     * Posts one filter map from getUsers or the date listener as a form body, and on success
     * refreshes the participant caches and spinners.
     */
    public class GetCustomerInfo extends AsyncTask<String,Void,String>{


        String urlString = "https://api.example/merchant/public/api/survey/participants-details";

        Context ctx;

        /**
         * Request parameters, keyed by field name, as built by getUsers or the date watcher.
         */
        Map<String,String> urlParamsData;



        GetCustomerInfo(Context context, Map<String,String> data ) {
            this.ctx = context;
            urlParamsData = data;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the response body, "false" when the host is unknown or on any other IOException,
         * or null for a malformed URL. The connection is closed in finally on every path.
         */
        @Override
        protected String doInBackground(String... strings) {


            URL url;
            String data;
            String json = null;

            HttpURLConnection httpURLConnection = null;
            try {
                url = new URL(urlString);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                json = "";
                data =  urlParametersData(urlParamsData);


                if(data != null){

                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null){
                        json = json+line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    return json;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                json = null;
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

            return json;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. For a successful response, setCustomerInfo must run before
         * setCustomerstoFilter, because the second reads the TinyDB lists the first writes. A null
         * result throws NullPointerException, which is caught. The dismiss after the try still
         * closes the dialog on every path.
         */
        @Override
        protected void onPostExecute(String s) {


            try {
                if(!s.isEmpty() && !s.equalsIgnoreCase("false")){

                    JSONObject root = new JSONObject(s);

                    if(root.getString("success").equals("true")){

                        setCustomerInfo(root);
                        setCustomerstoFilter();

                    }

                }

                if(pd!= null && pd.isShowing()){
                    pd.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }

            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }

            super.onPostExecute(s);
        }

        /**
         * Joins every non-null entry as an encoded key=value pair separated by "&", in the map's
         * iteration order. For example, store_id 0 and label Date_Range give
         * "store_id=0&label=Date_Range" or the same pairs in the other order.
         */
        private String urlParametersData(Map<String,String> apiParams) throws UnsupportedEncodingException {



            List<String> keys = new ArrayList<>();

            keys.addAll(apiParams.keySet());

            String data = "";

            for(int i = 0;i<keys.size();i++){

                String key = keys.get(i);
                String value = apiParams.get(key);

                if(value != null){
                    if(i == 0){

                        data =  URLEncoder.encode(keys.get(i), "UTF-8") + "=" + URLEncoder.encode(apiParams.get(keys.get(i)), "UTF-8");
                    }else {

                        data += "&" + URLEncoder.encode(keys.get(i), "UTF-8") + "=" + URLEncoder.encode(apiParams.get(keys.get(i)), "UTF-8");
                    }
                }

            }

            return data;
        }







    }



}
