/*
 * Lists the stores attached to the current survey as checkboxes and, once two or three are ticked,
 * saves a compare-mode filter to the "userrecord" preferences and swaps in a WebViewFragment.
 * onCreateView reads store_id and survey_id, builds the list through setCompareStoresLayout, and
 * only then wires the button, per-box and select-all listeners, which inspect the children present
 * at that moment. store_id_array is filled in the same order as the checkboxes, so child index i
 * maps a box to its id. A second path, setCompareStoresData and compare_stores, rebuilds the list
 * from a JSON stores array cached in TinyDB. GetCompareStores posts store_id and survey_id as a
 * form body and hands the raw response text to onPostExecute.
 */
package com.ixnorex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.GetSurveyQSAnswers;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.TinyDB;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveysTable;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listeners rely on stores_layout and store_id_array staying in step: child i of the
 * layout always corresponds to store_id_array[i].
 */
public class CompareFragment extends Fragment {

    View comparePage;
    LinearLayout stores_layout;
    CustomProgressDialog pd;
    List<String> store_filter_ids;
    SharedPreferences sp;
    int store_id, survey_id;
    public TinyDB tinyDb;
    MainActivity activity;
    SurveysTable stable;
    String[] store_id_array;
    List<Stores> stores;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a MainActivity or this cast throws; menuTypeSelection is handed a fresh
        // instance rather than this fragment.
        activity = (MainActivity) getActivity();
        sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        activity.menuTypeSelection(new CompareFragment());

        pd = new CustomProgressDialog(getContext());

            // The view is inflated without attaching to container; the fragment manager attaches
            // the returned view itself.
            comparePage = inflater.inflate(R.layout.compare_stores, container, false);
            stores_layout = (LinearLayout) comparePage.findViewById(R.id.stores_layout);
        final CheckBox select_all = (CheckBox) comparePage.findViewById(R.id.select_all);
        // select_all starts hidden and becomes visible only when the list builds more than one
        // checkbox.
        select_all.setVisibility(View.GONE);

        // Both ids default to 0 when missing from preferences; the survey falls back to "survey".
        store_id = sp.getInt("store_id", 0);
        survey_id = sp.getInt("survey_id", 0);
        if (survey_id == 0)
            survey_id = sp.getInt("survey", 0);

        // This has to run before the listener wiring below, because the check at the end of this
        // method inspects the children it creates.
        setCompareStoresLayout(survey_id);

        Button compareButton = (Button) comparePage.findViewById(R.id.compareButton);
        compareButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Only ticked checkboxes count; the single message
                                                 // TextView added when no stores exist is skipped by
                                                 // the instanceof test.
                                                 int checked = 0;
                                                 for (int i = 0; i < stores_layout.getChildCount(); i++) {
                                                     if (stores_layout.getChildAt(i) instanceof CheckBox && ((CheckBox) stores_layout.getChildAt(i)).isChecked())
                                                         checked++;
                                                 }
                                                 // Exactly two or three stores may be compared. With
                                                 // four ticked the maximum toast shows; with zero or
                                                 // one ticked and a checkbox list the "at least 2"
                                                 // toast shows; if the layout holds only the message
                                                 // TextView, the "no stores" toast shows.
                                                 if (checked >= 2 && checked <= 3) {

                                                     // store ids of the checked boxes, joined with "_"
                                                     String active_store_ids = "";
                                                     for (int i = 0; i < stores_layout.getChildCount(); i++) {
                                                         // Every child is cast here; this branch needs at
                                                         // least two ticked boxes, so the layout holds
                                                         // checkboxes. Example: array ["4","9","12"] with
                                                         // boxes 0 and 2 ticked gives "4_12".
                                                         CheckBox cb = (CheckBox) stores_layout.getChildAt(i);
                                                         if (cb.isChecked()) {
                                                             if (active_store_ids.equals("")) {
                                                                 active_store_ids = store_id_array[i];
                                                             } else {
                                                                 active_store_ids += "_" + store_id_array[i];
                                                             }
                                                         }
                                                     }
                                                     // The ids go over as strings and are parsed back to
                                                     // ints in move2WebView.
                                                     move2WebView(store_id + "", survey_id + "", active_store_ids);
                                                 } else if (checked > 3) {
                                                     Toast.makeText(getContext(), "Maximum 3 stores can compare.", Toast.LENGTH_SHORT).show();
                                                 }else if (stores_layout.getChildAt(0) instanceof CheckBox) {
                                                     Toast.makeText(getContext(), "Select atleast 2 stores to compare.", Toast.LENGTH_SHORT).show();
                                                 }
                                                 else {
                                                     Toast.makeText(getContext(), "No Stores available to compare survey", Toast.LENGTH_SHORT).show();
                                                 }
                                             }
                                         }
        );

        // The message path adds a single TextView, so this test fails and no per-box or select-all
        // listeners are attached.
        if (stores_layout.getChildCount() > 1 && stores_layout.getChildAt(0) instanceof CheckBox) {

            for (int i = 0; i < stores_layout.getChildCount(); i++) {
                if (stores_layout.getChildAt(i) instanceof CheckBox) {
                    CheckBox cb = (CheckBox) stores_layout.getChildAt(i);
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unticking any box clears select_all, and ticking the last unticked
                            // one sets it.
                            select_all.setChecked(areAllStoresChecked(stores_layout));
                        }
                    });

                }
            }

            select_all.setVisibility(View.VISIBLE);
            select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new select_all state is pushed to every checkbox, ticking or clearing
                    // them all at once.
                    boolean select_all_flag = select_all.isChecked();

                    for (int i = 0; i < stores_layout.getChildCount(); i++) {
                        if (stores_layout.getChildAt(i) instanceof CheckBox) {
                            CheckBox cb = (CheckBox) stores_layout.getChildAt(i);
                            cb.setChecked(select_all_flag);
                        }
                    }
                }
            });
        }

        return comparePage;
    }

    /**
     * Takes the survey's all-stores string, drops its first and last character and splits on
     * commas; for "[4,9,12]" that yields ["4","9","12"], and one checkbox per id is added at the
     * matching index.
     */
    private void setCompareStoresLayout(int survey_id) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stable = new SurveysTable(getContext());

        StoresTable storesTable = new StoresTable(getContext());
        try {
            Survey survey = stable.getSurvey(survey_id);
            String storeStr = survey.getAllStores();

            // A null store string shows the "no stores" message instead of a list.
            if (storeStr!=null) {
                //split the all store_id
                store_id_array = storeStr.substring(1, storeStr.length() - 1).split(",");
                store_filter_ids = new ArrayList<>();

                stores_layout.removeAllViews();
                // A single store still gets the message, because comparison needs at least two.
                if (store_id_array.length > 1) {
                    stores_layout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < store_id_array.length; i++) {
                        CheckBox cb = new CheckBox(getContext());
                        Stores store = storesTable.getStore(store_id_array[i]);
                        String name;
                        // An empty location shows just the name; otherwise the label is "Name,
                        // Location" with each part's first letter uppercased.
                        if (!store.getStoreLocation().equals("")) {
                            name = Utilities.firstLetterUppercase(store.getStoreName()) + ", " + Utilities.firstLetterUppercase(store.getStoreLocation());
                        } else {
                            name = Utilities.firstLetterUppercase(store.getStoreName());
                        }
                        cb.setPadding(0, 5, 0, 10);
                        cb.setText(name);
                        cb.setLayoutParams(params);
                        stores_layout.addView(cb, i);
                    }
                } else {
                    TextView tv = new TextView(getContext());
                    tv.setText("No Stores available to compare survey");
                    tv.setPadding(0, 5, 0, 10);
                    tv.setLayoutParams(params);
                    stores_layout.addView(tv);
                }
            } else {
                TextView tv = new TextView(getContext());
                tv.setText("No Stores available to compare survey");
                tv.setPadding(0, 5, 0, 10);
                tv.setLayoutParams(params);
                stores_layout.addView(tv);
            }

        }catch (ParseException e){
            // A ParseException is only logged; the layout keeps whatever children were already
            // present or added before it was thrown.
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the layout has no children. Each child is cast to CheckBox, and the only
     * listeners calling this are attached when the list holds checkboxes.
     */
    private boolean areAllStoresChecked(LinearLayout stores_layout) {
        for (int i = 0; i < stores_layout.getChildCount(); i++) {
            CheckBox cb = (CheckBox) stores_layout.getChildAt(i);
            if (!cb.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the complete compare-mode filter: filter_type 2, the "_"-joined compare ids, and
     * reset defaults for chart, label, dates, user and split survey. commit writes synchronously,
     * so the values are stored before the fragment transaction is queued.
     */
    private void move2WebView(String store_id, String survey_id, String compare_store_id) {
        Fragment fragment = new WebViewFragment();
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("userlogin",true);
        // Both ids originate from int fields, so Integer.valueOf parses them back without loss.
        edit.putInt("store_id",Integer.valueOf(store_id));
        edit.putInt("survey_id",Integer.valueOf(survey_id));
        edit.putInt("survey",Integer.valueOf(survey_id));
        edit.putInt("filter_type",2);
        edit.putString("compare_store_id",compare_store_id);
        edit.putString("split_survey_id","0");
        edit.putString("chart","Line");
        edit.putString("label","Overall");
        edit.putString("fromDate","");
        edit.putString("toDate","");
        edit.putInt("user_id",0);
        edit.putString("surveyed_time","");
        edit.putString("layout_type","WEB VIEW");
        edit.commit();
        edit.apply();

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation)
                .replace(R.id.container, fragment).commit();

        // The answer fetch is started with the fragment's own fields, the same values just saved
        // to preferences.
        GetSurveyQSAnswers sqAns = new GetSurveyQSAnswers(getContext());
        sqAns.execute(""+this.store_id,""+this.survey_id);
    }

    /**
     * Caches the base store and each store from the JSON "stores" array in TinyDB under its id as
     * [id, name, location], and a comma-joined id list under "ids" with the base store first: base
     * "4" plus JSON stores 9 and 12 gives "4,9,12".
     */
    private void setCompareStoresData(JSONObject response,String store_id) {
        tinyDb = new TinyDB(getContext());
        String ids = store_id;

        try {
            JSONArray stores = response.getJSONArray("stores");
            if (stores.length() > 0) {
                StoresTable storesTable = new StoresTable(getContext());
                Stores storeObj = storesTable.getStore(store_id);
                ArrayList<String> storeInfo = new ArrayList<>();
                storeInfo.add(0,""+storeObj.getStoreId());
                storeInfo.add(1,storeObj.getStoreName());
                // A null location is stored as "", since compare_stores reads index 2 of each
                // cached list.
                storeInfo.add(2,storeObj.getStoreLocation()==null?"":storeObj.getStoreLocation());
                tinyDb.putListString(store_id,storeInfo);
                for (int i = 0; i < stores.length(); i++) {
                    ArrayList<String> store = new ArrayList<>();
                    JSONObject storeData = stores.getJSONObject(i);
                    store.add(0,storeData.getString("store_id"));
                    store.add(1,storeData.getString("store_name"));
                    store.add(2,storeData.getString("store_location"));

                    if ("".equals(ids)) {
                        ids = storeData.getString("store_id");
                    }else{
                        ids += ","+storeData.getString("store_id");
                    }
                    tinyDb.putListString(storeData.getString("store_id"),store);
                }
                tinyDb.putString("ids",ids);
                // has_stores is true only when the JSON array is non-empty; an empty array shows
                // the message and leaves "ids" untouched.
                compare_stores(store_id,true);
            }else{
                compare_stores(store_id, false);
            }
        } catch (JSONException e) {
            // On a JSONException the entries cached so far stay in TinyDB, while "ids" and the
            // layout are left unchanged.
            e.printStackTrace();
        }
    }

    private void compare_stores(String store_id, boolean has_stores) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Splitting "" yields one empty element, so this list is never empty. has_stores alone
        // decides between checkboxes and the message.
        store_filter_ids =  Arrays.asList(tinyDb.getString("ids").split(","));
        stores_layout.removeAllViews();
        if (!store_filter_ids.isEmpty() && has_stores) {
            stores_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < store_filter_ids.size(); i++) {
                CheckBox cb = new CheckBox(getContext());
                // Each id must have a three-element list cached by setCompareStoresData; the label
                // here joins name and location with a bare comma, unlike setCompareStoresLayout.
                List<String> store = tinyDb.getListString(store_filter_ids.get(i));
                String name;
                if (!store.get(2).isEmpty()){
                    name = store.get(1)+","+store.get(2);
                }else{
                    name = store.get(1);
                }
                cb.setPadding(0, 5, 0, 10);
                cb.setText(name);


                cb.setLayoutParams(params);
                stores_layout.addView(cb,i);
            }
        } else {
            TextView tv = new TextView(getContext());
            tv.setText("No Stores available to compare survey");
            tv.setPadding(0, 5, 0, 10);
            tv.setLayoutParams(params);
            stores_layout.addView(tv);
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

    /**
     * Posts store_id and survey_id, taken from the first two execute arguments, as a URL-encoded
     * form body and returns the response text.
     */
    public class GetCompareStores extends AsyncTask<String, Void, String> {
        Context ctx;
        CustomProgressDialog pd;
        String store_id, urlString;

        GetCompareStores(Context ctx, CustomProgressDialog pd, String store_id) {
            this.ctx = ctx;
            this.pd = pd;
            this.store_id = store_id;
            // The endpoint is fixed at construction, and the request body takes its ids from the
            // execute arguments rather than from these fields.
            this.urlString = "https://api.reports.example/merchant/public/api/user/store-compare-list";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection httpURLConnection = null;
            OutputStream outputStream;
            String data, result = "";
            try {
                url = new URL(urlString);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                outputStream = httpURLConnection.getOutputStream();

                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // Example: execute("4", "7") produces the body "store_id=4&survey_id=7".
                data = URLEncoder.encode("store_id", "UTF-8") + "="
                        + URLEncoder.encode(params[0], "UTF-8") + "&";
                data += URLEncoder.encode("survey_id", "UTF-8") + "="
                        + URLEncoder.encode(params[1], "UTF-8");

                if (data != null) {
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    outputStream.close();

                    // Reading the response only starts after the request body has been flushed and
                    // its stream closed.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // The response is decoded as UTF-8, and lines are joined without
                    // newlines.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line = "";

                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    bufferedReader.close();
                    inputStream.close();

                    return result;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL yields null, while unknown hosts and other I/O errors yield the
                // string "false"; onPostExecute skips parsing for "false" and catches the
                // NullPointerException raised by null.
                return null;
            } catch (UnknownHostException e) {
                result = "false";
                e.printStackTrace();
                return result;
            } catch (IOException e) {
                result = "false";
                e.printStackTrace();
                return result;
            } finally {
                // The connection is disconnected on every exit path, including after the early
                // returns above.
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return result;
        }

        /**
         * Builds the same form body as doInBackground; returns "" when either parameter is null
         * and null if UTF-8 encoding is unsupported.
         */
        private String getParamsData(String[] params) {
            String data = "";
            try {
                if ((params[0] != null) && (params[1] != null)) {
                    data = URLEncoder.encode("store_id", "UTF-8") + "="
                            + URLEncoder.encode(params[0], "UTF-8") + "&";
                    data += URLEncoder.encode("survey_id", "UTF-8") + "="
                            + URLEncoder.encode(params[1], "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Only a non-empty result other than "false" is parsed as JSON.
                if (!s.isEmpty() && !s.equalsIgnoreCase("false")){
                    JSONObject obj = new JSONObject(s);

                    // success is compared as the string "true", so a JSON boolean true also
                    // matches because getString converts it to text.
                    if (obj.getString("success").equals("true")){
                    }
                }

                // The progress dialog is dismissed once the result has been checked, when one was
                // supplied and is still showing.
                if (pd!=null && pd.isShowing()) {
                    pd.dismiss();
                }

            }catch (JSONException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }
    }
}
