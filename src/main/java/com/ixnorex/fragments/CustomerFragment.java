/*
 * Shows one customer's survey response: contact details, visit count, a selfie image, a quoted
 * comment and the answered questions. onCreate reads the store, survey, user, comment, time and
 * split-survey ids from the fragment arguments. onCreateView builds the views and, when online,
 * posts those ids through the inner ApiCallHelper task; when offline it swaps in
 * SurveysViewFragment instead. The task's onPostExecute parses the JSON reply and fills the views.
 * The shared prevTime field decides which parts of each reply are applied: user details and visits
 * are filled only while it is empty, and choosing another visit in the spinner later re-posts with
 * that visit's time.
 */
package com.ixnorex.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.ServerUrls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFragment extends Fragment {
    /**
     * The one-argument constructor keeps the caller's fragment in prevFragment. The framework
     * recreates fragments through the no-argument constructor, and then prevFragment stays null.
     */
    @SuppressLint("ValidFragment")
    public CustomerFragment(Fragment prevFragment){
        this.prevFragment = prevFragment;

    }
    public CustomerFragment(){ }
    View customerPage;
    TextView total_visits;
    CustomProgressDialog pd;
    MainActivity activity;
    SharedPreferences sp ;
    TextView profile_email,profile_comment,profile_name,profile_mobile,single_visit;
    ImageView profile_image;
    Spinner surveyed_date;
    Typeface font_face,font_awesome;
    LinearLayout customer_qs_layout;
    /**
     * prevTime stays empty until setVisitingsData records the first visit time, and
     * handleApiResponce fills the header only while it is empty. When time is "0" or empty, the
     * spinner keeps its default selection.
     */
    String time,prevTime="",split_survey_id;
    int store_id,survey_id,user_id,comment_id;
    Boolean flag;
    Fragment prevFragment;
    /**
     * The same code is passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity is kept for the permission-rationale check in requestPermission.
        activity = ((MainActivity) getActivity());
        activity.menuTypeSelection(new CustomerFragment());
        // One dialog is shared by every ApiCallHelper this fragment starts, and each task
        // dismisses it in onPostExecute.
        pd = new CustomProgressDialog(getContext());
        Bundle bundle = getArguments();
        // Absent int keys read as 0 and an absent time reads as null, while split_survey_id falls
        // back to "0".
        if (bundle != null) {
            store_id = bundle.getInt("store_id");
            survey_id = bundle.getInt("survey_id");
            user_id = bundle.getInt("user_id");
            comment_id = bundle.getInt("comment_id");
            time = bundle.getString("time");
            flag=bundle.getBoolean("flag",false);
            split_survey_id=bundle.getString("split_survey_id","0");
        }
        split_survey_id=bundle.getString("split_survey_id","0");

        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built and the first request is sent each time the view is created.

            font_face = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
            // This icon font turns the glyph strings from resources, such as check or thumb_up,
            // into symbols wherever a view uses it.
            font_awesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

                customerPage = inflater.inflate(R.layout.customer_profile, container, false);
                customer_qs_layout = (LinearLayout) customerPage.findViewById(R.id.customer_qs_layout);
                profile_image = (ImageView) customerPage.findViewById(R.id.profile_image);
                profile_name = (TextView) customerPage.findViewById(R.id.profile_name);
                profile_name.setTypeface(font_face);
                profile_mobile = (TextView) customerPage.findViewById(R.id.profile_mobile);
                profile_mobile.setTypeface(font_face);
                profile_email = (TextView) customerPage.findViewById(R.id.profile_email);
                profile_email.setTypeface(font_face);
                profile_comment = (TextView) customerPage.findViewById(R.id.comment);
                profile_comment.setTypeface(font_face);
                total_visits = (TextView) customerPage.findViewById(R.id.total_visits);
                total_visits.setTypeface(font_face);
                TextView top_tick = (TextView) customerPage.findViewById(R.id.top_tick);
                top_tick.setTypeface(font_awesome);
                TextView bottom_tick = (TextView) customerPage.findViewById(R.id.bottom_tick);
                bottom_tick.setTypeface(font_awesome);
                surveyed_date = (Spinner) customerPage.findViewById(R.id.customer_surveyed_date);
                single_visit = (TextView) customerPage.findViewById(R.id.single_visit);
            // The new views are empty, so the first reply fills the user details and visits again.
            prevTime = "";
            // The POST body sends every value as a string, so each int is joined with "" to
            // convert it. The token is a fixed value sent with every request.
            Map<String, String> data = new HashMap<>();
            data.put("store_id", "" + store_id);
            data.put("survey_id", "" + survey_id);
            data.put("user_id", "" + user_id);
            data.put("comment_id", "" + comment_id);
            data.put("time", time);
            data.put("token", "YWN0aXZlVG9rZW4=");
            data.put("split_survey_id",split_survey_id);


            // A connectivity status of 0 counts as offline. In that case the screen is replaced by
            // SurveysViewFragment with a back-stack entry, and the empty customer page is still
            // returned.
            if (Utilities.getConnectivityStatus(getContext()) != 0) {
                ApiCallHelper apiCall = new ApiCallHelper(ServerUrls.Customer_Comment_Details, data,pd);
                apiCall.execute();
                // Showing the dialog after execute() still works, because onPostExecute runs later
                // on the main thread, after this method has returned.
                pd.show();
            }
            else {
                Fragment fragment = new SurveysViewFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.translate_left_animation,R.anim.translate_right_animation)
                        .addToBackStack(null)
                        .replace(R.id.container, fragment).commit();
            }

        return customerPage;
    }

    /**
     * With two or more visits, the spinner shows AM/PM labels while vs_dates_time keeps the raw
     * times at the same indexes, so a spinner position maps back to the raw time the server
     * expects. For raw times t0, t1 and t2, choosing position 2 posts t2. A single visit is shown
     * as plain text in single_visit. An empty array leaves both views unchanged.
     */
    private void setVisitingsData(JSONArray vistits) throws JSONException {
        if (vistits.length() > 0) {

            String[] vs_dates= new String[vistits.length()];
            final List<String> vs_dates_time= new ArrayList<>();
            if(vistits.length()>1) {

                surveyed_date.setVisibility(View.VISIBLE);
                single_visit.setVisibility(View.GONE);
                for (int i = 0; i < vistits.length(); i++) {
                    // Recording the first raw time marks the header as filled, so replies to later
                    // spinner choices skip user details and visits.
                    if(i==0)prevTime=vistits.getString(0);
                    vs_dates[i] = Utilities.time2AmPm(vistits.getString(i));
                    vs_dates_time.add(vistits.getString(i));
                }
                final ArrayAdapter<String> times = new ArrayAdapter<>(getContext(),
                        R.layout.spinner_date_view, android.R.id.text1, vs_dates);

                surveyed_date.setAdapter(times);
                //if in coming time is not null always set position to comming time
                if (!time.equals("0") && !time.equals("")) {

                    // The incoming time is matched against the raw times, not the formatted
                    // labels, so it must be in the same form the server sends.
                    int index = vs_dates_time.indexOf(time);
                    surveyed_date.setSelection(index);
                    times.notifyDataSetChanged();
                }
                // Choosing a visit re-posts the same ids with that visit's raw time. Because
                // prevTime is already set, the reply refreshes only the selfie, comment and
                // questions.
                surveyed_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String time = vs_dates_time.get(position);
                        Map<String, String> data = new HashMap<>();
                        data.put("store_id", "" + store_id);
                        data.put("survey_id", "" + survey_id);
                        data.put("user_id", "" + user_id);
                        data.put("comment_id", "" + comment_id);
                        data.put("split_survey_id",split_survey_id);
                        data.put("time", time);
                        data.put("token", "YWN0aXZlVG9rZW4=");


                        if (Utilities.getConnectivityStatus(getContext()) != 0) {
                            ApiCallHelper apiCall = new ApiCallHelper(ServerUrls.Customer_Comment_Details, data,pd);
                            apiCall.execute();
                            pd.show();
                        }else{
                            Fragment fragment = new SurveysViewFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.translate_left_animation,R.anim.translate_right_animation)
                                    .addToBackStack(null)
                                    .replace(R.id.container, fragment).commit();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }else{
                surveyed_date.setVisibility(View.GONE);
                single_visit.setVisibility(View.VISIBLE);
                single_visit.setText(Utilities.time2AmPm(vistits.getString(0)));
            }

        }
    }

    /**
     * Each question becomes a horizontal row holding a numbered badge and a vertical column with
     * the title above an answer block. For types other than 6, 7, 8 and 9, the answer is one
     * string with an icon from getAnsLabel. For those four types, the answer is a JSON object of
     * option to rating, and each key gets its own row. An empty array keeps the previous rows,
     * because removeAllViews runs only inside the check.
     */
    private void setQuestionData(JSONArray qsData) throws JSONException {
        if (qsData.length() > 0) {
            customer_qs_layout.removeAllViews();
                LinearLayout ansLayout;
                for (int i = 0; i < qsData.length(); i++) {

                JSONObject qs = qsData.getJSONObject(i);
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, 15, 0, 0);
                TextView qno=new TextView(getContext());
                qno.setBackgroundResource(R.drawable.question_no_bg);
                // Numbering starts at 1, so the third question shows "3".
                qno.setText((i + 1) + "");
                qno.setPadding(10,5,10,5);
                LinearLayout qsAnslayout=new LinearLayout(getContext());
                qsAnslayout.setOrientation(LinearLayout.VERTICAL);
                qsAnslayout.setPadding(10,-5,0,0);
                TextView sq = new TextView(getContext());
                sq.setTextColor(getResources().getColor(R.color.nav_text_color));
                sq.setText(qs.getString("title"));
                ansLayout= new LinearLayout(getContext());
                        if (!qs.getString("type").equals("6") && !qs.getString("type").equals("7") && !qs.getString("type").equals("8") && !qs.getString("type").equals("9")) {
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            TextView ansSymbol=new TextView(getContext());
                            TextView ans=new TextView(getContext());
                            ans.setTextColor(getResources().getColor(R.color.profile_details_bg_text_color));
                            ans.setText(qs.getString("answer"));
                            ansSymbol.setText(getAnsLabel(qs.getString("answer")));
                            ansSymbol.setPadding(5, 5, 5, 10);
                            ansSymbol.setTypeface(font_awesome);
                            ansLayout.addView(ansSymbol);
                            ansLayout.addView(ans);
                        }else {
                            ansLayout.setOrientation(LinearLayout.VERTICAL);
                            TextView heading = new TextView(getContext());
                            heading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            heading.setGravity(Gravity.CENTER);
                            heading.setText(qs.getString("heading"));
                            ansLayout.addView(heading);
                            // For grid types the answer must be a JSON object; otherwise
                            // getJSONObject throws. handleApiResponce catches that exception,
                            // which leaves the rows already added and skips the rest.
                            JSONObject gridOps = qs.getJSONObject("answer");
                            Iterator<String> opKeys = gridOps.keys();
                            while (opKeys.hasNext()) {
                                LinearLayout gridOpAnslayout=new LinearLayout(getContext());
                                gridOpAnslayout.setOrientation(LinearLayout.HORIZONTAL);
                                String key = opKeys.next();
                                TextView option = new TextView(getContext());
                                // The fixed pixel widths of 150 for the option and 20 for the
                                // colon line the answers up in one column.
                                option.setLayoutParams(new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
                                option.setTextColor(getResources().getColor(R.color.profile_details_bg_text_color));
                                option.setText(key);
                                TextView symbol = new TextView(getContext());
                                symbol.setLayoutParams(new LinearLayout.LayoutParams(20, ViewGroup.LayoutParams.WRAP_CONTENT));
                                symbol.setTextColor(getResources().getColor(R.color.profile_details_bg_text_color));
                                symbol.setText(":");
                                TextView ans = new TextView(getContext());
                                ans.setTextColor(getResources().getColor(R.color.profile_details_bg_text_color));
                                ans.setText(setOptionText(gridOps.getString(key), qs.getString("type")));
                                gridOpAnslayout.addView(option);
                                gridOpAnslayout.addView(symbol);
                                gridOpAnslayout.addView(ans);
                                ansLayout.addView(gridOpAnslayout);
                            }
                    }
                    qsAnslayout.addView(sq);
                    qsAnslayout.addView(ansLayout);
                            layout.addView(qno);
                        layout.addView(qsAnslayout);
                        customer_qs_layout.addView(layout);
                    }
            }
    }

    /**
     * The trimmed answer is compared case-sensitively, so " yes " gives the check glyph but "Yes"
     * does not. Any other answer returns a single space, which leaves the symbol view blank.
     */
    private String getAnsLabel(String answer) {
        String label = " ";
        switch(answer.trim()){
            case "yes":label =getResources().getString(R.string.check);break;
            case "no":label =getResources().getString(R.string.remove);break;
            case "agree":label =getResources().getString(R.string.thumb_up);break;
            case "disagree":label =getResources().getString(R.string.thumb_down);break;
            case "like":label =getResources().getString(R.string.thumb_up);break;
            case "dislike":label =getResources().getString(R.string.thumb_down);break;
        }

        return label;
    }

    /**
     * Type 6 gives "4 star" for a rate of 4, and type 8 gives "7/10" for a rate of 7. Other types
     * map 1 to 5 to words, and any other value, such as "0", also reads "Excellent".
     */
    private String setOptionText(String rate, String type) {
        String label;
        if(type.equals("6")){
            label=rate+" star";
        }else if(type.equals("8")){
            label=rate+"/10";
        }else {

            switch (rate) {
                case "1":
                    label = "Very Bad";
                    break;
                case "2":
                    label = "Bad";
                    break;
                case "3":
                    label = "Good";
                    break;
                case "4":
                    label = "Very Good";
                    break;
                case "5":
                    label = "Excellent";
                    break;
                default:
                    label = "Excellent";
                    break;

            }
        }
        return label;
    }

    /**
     * Empty fields fall back to "Anonymous" or "  -  ". Click listeners are attached only for a
     * non-empty mobile or email, so the placeholders are not clickable. A missing key throws, and
     * the exception is caught in handleApiResponce.
     */
    private void setUserDetails(JSONObject userDetails) throws JSONException {
        // These locals are final because the anonymous click listeners capture them.
        final String finalMobile;
        final String finalEmail;
        String email;
        String name="Anonymous", mobile="  -  ";
        email="  -  ";
        if(!userDetails.getString("name").isEmpty())name=Utilities.firstLetterUppercase(userDetails.getString("name"));
        if(!userDetails.getString("mobile").isEmpty()) {
            mobile = userDetails.getString("mobile");
            finalMobile=mobile;
            profile_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // When the permission is missing, requestPermission shows a rationale toast or
                    // opens the system prompt. A grant then reaches onRequestPermissionsResult,
                    // which clicks this view again.
                    if (checkPermission()){
                        callIntent.setData(Uri.parse("tel:"+finalMobile));
                        startActivity(callIntent);
                    }else{
                        requestPermission(); // Code for permission
                        if (checkPermission()) {
                            callIntent.setData(Uri.parse("tel:"+finalMobile));
                            startActivity(callIntent);
                        }
                    }
                }
            });
        }
        if(!userDetails.getString("email").isEmpty()) {
            email = userDetails.getString("email");
        finalEmail=email;
            profile_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gmail = new Intent(Intent.ACTION_VIEW);
                    // The intent names an explicit mail activity, so it opens only that app's
                    // compose screen with the address prefilled.
                    gmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                    gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{finalEmail});
                    gmail.setData(Uri.parse(finalEmail));
                    gmail.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    gmail.setType("plain/text");
                    gmail.putExtra(Intent.EXTRA_TEXT, "");

                    startActivity(gmail);
                }
            });
        }

        profile_name.setText(name);
        profile_mobile.setText(mobile);
        profile_email.setText(email);

    }


    /**
     * Returns true only when CALL_PHONE is currently granted at runtime.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {

        // After an earlier denial the rationale check is true, and only a toast appears, with no
        // prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(getContext(), "Phone permission allows us to call the customer. Please allow in App Settings to place the call.", Toast.LENGTH_LONG).show();
        } else {
            // Asking through the fragment sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled. An empty grantResults array, as from a
        // cancelled dialog, places no call.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The tap that asked for the permission now places the call.
                    profile_mobile.performClick();
                }
                break;
        }
    }

    /**
     * A missing "selfie" key throws. An empty value leaves the current image in place.
     */
    private void setSelfieDetails(JSONObject selfie) throws JSONException {
        String selfiestr = selfie.getString("selfie");
        if (selfiestr != null && !selfiestr.equals("")) {
            setUrlImage2ImageView(profile_image, selfiestr);
        }


    }

    /**
     * The last path segment becomes the file name, so "a/b/pic.jpg" gives "pic.jpg". An ImageSaver
     * task receives the view, imagesGetUri plus that name, the remote URL and the name.
     */
    private void setUrlImage2ImageView(View v, String urlStr) {

        String imgName = urlStr.split("/")[urlStr.split("/").length-1];
        String imageUri = ServerUrls.imagesGetUri + imgName;
        ImageSaver imgSave = new ImageSaver(getActivity(), v, imageUri);
        imgSave.execute(urlStr, imgName);
    }

    /**
     * Posts the map as a form-encoded body in the background and returns the reply as one string,
     * or null after any I/O error. onPostExecute then applies the reply on the main thread and
     * dismisses the dialog.
     */
    public class ApiCallHelper extends AsyncTask<String, Void, String> {
        Map<String, String> apiParams;
        String urlStr;
        CustomProgressDialog pd;

        public ApiCallHelper(String url, Map mapParams, CustomProgressDialog pd) {
            apiParams = mapParams;
            urlStr = url;
            this.pd = pd;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(urlStr);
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
                String line = "";
                String serverresponce = "";
                // readLine drops line breaks, so lines are joined without newlines. JSON still
                // parses, because newlines are only whitespace there.
                while ((line = bufferedReader.readLine()) != null) {
                    serverresponce = serverresponce + line;
                }
                bufferedReader.close();
                inputStream.close();
                return serverresponce;

            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            // Reached only after a caught exception, and handleApiResponce ignores null.
            return null;
        }

        /**
         * Joins URL-encoded UTF-8 key=value pairs with "&", and a null value becomes empty. For
         * example, store_id 5 and time "10:30 am" give "store_id=5&time=10%3A30+am". The pair
         * order follows the HashMap key set, not insertion order.
         */
        private String urlParametersData(Map<String, String> apiParams) throws UnsupportedEncodingException {
            List<String> keys = new ArrayList<>();
            keys.addAll(apiParams.keySet());

            String data = "";
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = apiParams.get(key);
                if (value == null) value = "";
                if (i == 0) {
                    data = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                } else {
                    data += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // JSON errors are caught inside handleApiResponce, so the dialog is still dismissed
            // after a bad reply.
            handleApiResponce(result);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            super.onPostExecute(result);

        }

        /**
         * The expected reply is {"success": bool, "data": {...}}, where data holds user_details,
         * total_visits, visiting_time, selfie_details, comment and question_data. A missing key
         * throws JSONException, which is printed, and the views filled before it keep their
         * values.
         */
        private void handleApiResponce(String result) {
            // A reply that arrives after the profile was closed has no screen left to fill.
            if (!isAdded())
                return;
            try {
                if (result != null && !result.isEmpty() && result.length() > 0) {
                    JSONObject resp = new JSONObject(result);
                    if (resp.getBoolean("success")) {
                        JSONObject data = resp.getJSONObject("data");
                        // Header fields are filled only on the first reply, or after the views
                        // have been rebuilt and prevTime cleared.
                        if (prevTime.equals("")) {
                            JSONObject userDetails = data.getJSONObject("user_details");
                            setUserDetails(userDetails);
                            total_visits.setText("" + data.getInt("total_visits"));
                            JSONArray vistits = data.getJSONArray("visiting_time");
                            setVisitingsData(vistits);
                        }
                        JSONObject selfieDetails = data.getJSONObject("selfie_details");
                        setSelfieDetails(selfieDetails);
                        // The comment passes through Utilities.firstLetterUppercase and is shown
                        // wrapped in double quotes.
                        String comment = "\"" + Utilities.firstLetterUppercase(data.getString("comment")) + "\"";
                        if (!comment.isEmpty() && profile_comment != null) profile_comment.setText(comment);
                        JSONArray qsData = data.getJSONArray("question_data");
                        setQuestionData(qsData);
                    } else {
                        // With success false, a short toast shows the flag and no view changes.
                        Toast.makeText(getContext(), "JSON Responce failed : " + resp.getBoolean("success"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
