/*
 * Sends the merchant login request off the main thread and, on success, stores the returned
 * profile, stores and surveys in local tables. doInBackground POSTs the form-encoded username,
 * password and device id and returns the raw reply, or "false" on a network error. onPostExecute
 * hands the reply to storeUserData, which parses the JSON, runs saveMerchantInfo and then
 * saveStores, and finishes through endTask. One constructor serves the login screen, with an error
 * TextView and a progress dialog. The other serves a survey-list refresh, with a
 * SwipeRefreshLayout and a fragment whose layouts are rebuilt after success.
 */
package com.ixnorex.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.ixnorex.LoginActivity;
import com.ixnorex.custom.TinyDB;
import com.ixnorex.database.MerchantTable;
import com.ixnorex.database.StoresTable;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.dataobjects.Merchant;
import com.ixnorex.dataobjects.Stores;
import com.ixnorex.dataobjects.Survey;
import com.ixnorex.fragments.SurveysViewFragment;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String,Void,String> {

    /**
     * Only the login constructor sets tv, pwd and pd; only the refresh constructor sets
     * refreshLayout and sf.
     */
    Context ctx;
    TextView tv;
    FragmentManager fm;
    Activity activity;
    SwipeRefreshLayout refreshLayout;
    SurveysViewFragment sf;
    /**
     * doInBackground overwrites this with the submitted password, and setSharedPreference later
     * writes it to preferences.
     */
    String pwd;
    CustomProgressDialog pd;

    public LoginTask(Activity ctx, SwipeRefreshLayout swiper_h, SurveysViewFragment surveysViewFragment) {
        this.ctx = ctx;
        this.activity = ctx;
        this.refreshLayout = swiper_h;
        this.sf = surveysViewFragment;
    }

    public LoginTask(Activity ctx, TextView tv, String password, CustomProgressDialog pd){
        this.ctx = ctx;
        this.activity = ctx;
        this.tv = tv;
        this.pwd = password;
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... params) {
        // params must be {"login", email, password, device id}. Any other method skips the request
        // and returns null.
        String method = params[0];
        if(method.equals("login")){
            String email = params[1];
            String password = params[2];
            pwd = password;
            String device_id = params[3];
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL("https://www.reports.example/merchant/public/api/user/reporting-login");
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String post_data = URLEncoder.encode("username","UTF-8")+"="+URLEncoder.encode(email,"UTF-8")+"&"
                        +URLEncoder.encode("password","UTF-8")+"="+URLEncoder.encode(password,"UTF-8")+"&"
                        +URLEncoder.encode("device_id","UTF-8")+"="+URLEncoder.encode(device_id,"UTF-8");
                System.out.println("device_ "+device_id);
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                // Closing the writer ends the request body. getInputStream then throws IOException
                // on an HTTP error status, which the catch below turns into "false".
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String result="";
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON still parses.
                while ((line = bufferedReader.readLine())!=null){
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                return result;
            }catch(MalformedURLException e){
                // A malformed URL falls through to the final return null rather than returning
                // "false".
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "false";
            } catch (IOException e) {
                e.printStackTrace();
                return "false";
            } finally {
                // The connection is dropped on every exit path, including the returns inside try
                // and catch.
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
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so storeUserData and all its table writes happen
        // on the UI thread.
        storeUserData(result);
        super.onPostExecute(result);
    }


    /**
     * Success requires a top-level "success" string equal to "true". Any other value shows the
     * server's "message" instead. A reply that is not such JSON ends the task as a failure.
     */
    public void storeUserData(String result){
        try {
            // "false" is doInBackground's network-failure marker; that and an empty reply both go
            // to endTask with an empty message, which shows the connectivity hint.
            if(!result.isEmpty() && !result.equalsIgnoreCase("false")) {
                JSONObject root = new JSONObject(result);
                String success = root.getString("success");
                if (success.equals("true")) {
                    // The merchant is saved before the stores, and both finish before endTask
                    // navigates or rebuilds layouts.
                    saveMerchantInfo(root);
                    saveStores(root);
                    endTask(1,success);
                }else{
                    String error = root.getString("message");
                    endTask(0,error);
                }
            }else{
                endTask(0,"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            endTask(0,"");
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * status is 1 for success and 0 for failure. The failure path writes to tv, which only the login
     * constructor sets; a failed refresh only stops its spinner. An empty msg means there was no
     * usable reply, so a connectivity hint is shown instead.
     */
    private void endTask(int status,String msg) {
        if(status==0 && tv!=null){
            tv.setVisibility(View.VISIBLE);
            if(!msg.equals("")){
                tv.setText(msg);
            }else{
                tv.setText("Check your Internet connection");
            }
        }else if(status==1){
            // On success, the login screen moves to home; any other activity rebuilds sf's
            // layouts, and sf is set only by the refresh constructor.
            if(activity instanceof LoginActivity) {
                ((LoginActivity) activity).moveToHome();
            }else{
                sf.dataSetting2Layouts();
            }
        }
        // The spinner to stop is chosen by activity type, not by which constructor ran.
        if(activity instanceof LoginActivity){
            if(pd!=null && pd.isShowing()) {
                pd.dismiss();
            }
        }else{

            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Reads the "user" object. A missing field or a non-integer user_id throws JSONException,
     * which is logged and leaves the merchant unsaved, while saveStores still runs afterwards.
     */
    private void saveMerchantInfo(JSONObject root) {
        MerchantTable merchantTable = new MerchantTable(ctx);
        Merchant merchant = new Merchant();
        try {
            JSONObject userInfo = root.getJSONObject("user");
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

            if(pic!=null && !pic.trim().equals("")){
                ImageSaver saver = new ImageSaver(activity);
                // The picture is fetched in the background under its last path segment; for
                // example, "uploads/u/7.png" is saved as "7.png". The server-relative path itself
                // is what the merchant record keeps.
                saver.execute(

                        pic,
                        pic.split("/")[pic.split("/").length-1]

                );
            }

            merchant.setProfile_pic(userInfo.getString("profile_pic"));

            merchantTable.createMerchant(merchant);

            // The preferences that mark the user as logged in are written only on the login path,
            // where tv is set.
            if(tv!=null) {

                setSharedPreference(merchant);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * store_ids holds keys into the store_details object. When the list is non-empty, the stores
     * and surveys tables are both cleared and rebuilt; an empty list leaves the old rows in place.
     * A JSONException partway through stops the loops and keeps the rows inserted so far.
     */
    private void saveStores(JSONObject root) {
        try {
            JSONObject data = root.getJSONObject("store_details");
            JSONArray storeIds = root.getJSONArray("store_ids");
            StoresTable storeTable = new StoresTable(ctx);
            if(storeIds.length()>0){
                storeTable.clearStores();
                SurveysTable surveyTable = new SurveysTable(ctx);
                surveyTable.clearTable();
                for(int i=0;i<storeIds.length();i++){
                    String storeId = storeIds.getString(i);
                    JSONObject storeDetails = data.getJSONObject(storeId);
                    Stores store = new Stores();
                    store.setStoreId(Integer.parseInt(storeId));
                    store.setStoreName(storeDetails.getString("name"));
                    store.setStoreLocation(storeDetails.getString("location"));
                    storeTable.insertStore(store);
                    JSONArray surveys = storeDetails.getJSONArray("survey_list");
                    for(int j=0;j<surveys.length();j++){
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

                        String ids  = surveyObj.getString("split_ids");

                        System.out.println("split data:- "+ids+" "+surveyObj.getString("type")+"  "+surveyObj.getString("display_name"));

                        // An empty split_ids leaves split_data empty, so the survey is stored with
                        // no split pairs.
                        if(!ids.isEmpty() && ids.length()>0){

                            // substring(1) drops a leading separator; for example, ",4,9" gives
                            // ["4","9"].
                            String[] split_ids = surveyObj.getString("split_ids").trim().substring(1).split(",");

                            // display_name holds a JSON array as a string, and its k-th entry is
                            // paired with the k-th split id.
                            JSONArray displayObjs = new JSONArray(surveyObj.getString("display_name"));
                            for(int k=0; k<displayObjs.length(); k++){
                                JSONObject displyObj = displayObjs.getJSONObject(k);

                                // Pairs are written as id_display and joined with " .-. "; for
                                // example, 4 with "Red" and 9 with "Blue" gives "4_Red .-.
                                // 9_Blue".
                                if (split_data.equals("")) {
                                    split_data = split_ids[k] + "_" + displyObj.getString("display");
                                } else {
                                    split_data = split_data + " .-. " + split_ids[k] + "_" + displyObj.getString("display");
                                }

                            }

                        }

                        System.out.println("split data: "+ids+" "+surveyObj.getString("type")+split_data);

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
     * Writes the login state to the "userrecord" preferences, including the password kept in pwd
     * and the device token read from TinyDB under "device_token".
     */
    public void setSharedPreference(Merchant merchant) {
        TinyDB db = new TinyDB(ctx);
        SharedPreferences sp = activity.getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("userlogin", true);
        editor.putInt("merchant_id", merchant.getUser_id());
        editor.putString("merchant_name", merchant.getName());
        editor.putString("merchant_email", merchant.getEmail());
        editor.putString("merchant_mobile", merchant.getMobile());
        editor.putString("profile_pic",merchant.getProfile_pic());
        editor.putString("password",pwd);
        editor.putString("device_id", db.getString("device_token"));
        // apply queues an asynchronous write. The final commit writes synchronously and returns
        // whether it succeeded, and that result is ignored here.
        editor.apply();
        editor.apply();
        editor.commit();
    }
}
