/*
 * Posts store, survey and filter fields as a form, reads the whole reply into one string off the
 * main thread, then on the main thread parses it and writes each question through
 * SurveyQuestionsTable. doInBackground copies params into the instance fields before sending, and
 * saveQuestionsData later reads store_id and survey_id from those same fields, so the save depends
 * on that request having run first. The reply text "false" marks a network failure and is not
 * parsed. A data object is stored with split id 0, while a data array is stored under each split
 * key it carries.
 */
package com.ixnorex.Helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.dataobjects.SurveyQuestions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.Iterator;

/**
 * Fetches a survey's per-question results from store-survey-results and caches each question in
 * survey_questions, so the statistics screen can draw them offline. Params: store id, survey id,
 * then optionally user id, visit time, date label, date-from, date-to and split survey id.
 */
public class GetSurveyQSAnswers extends AsyncTask<String, Void, String> {

    /**
     * Defaults sent when only the store and survey ids are passed: user 0, label "Overall", empty
     * date fields and split 0.
     */
    protected String store_id, survey_id, user_id = "0", surveyed_time = "", label = "Overall", fromDate = "", toDate = "", split_survey_id = "0";
    protected Context ctx;
    /**
     * Reused across rows; sq is replaced by a fresh object for every question.
     */
    SurveyQuestionsTable sqTable;
    SurveyQuestions sq;

    public GetSurveyQSAnswers(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {

        String data, response, line;
        URL url;
        store_id = params[0];
        survey_id = params[1];
        // With more than two params, indexes 2 to 7 are all read, so callers pass either two
        // params or eight.
        if (params.length > 2) {
            user_id = params[2];
            surveyed_time = params[3];
            label = params[4];
            fromDate = params[5];
            toDate = params[6];
            split_survey_id = params[7];
        }
        HttpURLConnection httpURLConnection = null;
        try {
            url = new URL("https://www.reports.example/merchant/public/api/user/store-survey-results");
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");
            // setDoOutput lets the request carry a body, which the form fields below need.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            // Form-encoded body; each name and value goes through URLEncoder so spaces, '&' or '='
            // in a label or date cannot break the field split, e.g. a label "Last week" is sent as
            // "Last+week".
            data = URLEncoder.encode("store_id", "UTF-8") + "=" + URLEncoder.encode(store_id, "UTF-8") + "&"
                    + URLEncoder.encode("survey_id", "UTF-8") + "=" + URLEncoder.encode(survey_id, "UTF-8") + "&"
                    + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8") + "&"
                    + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(surveyed_time, "UTF-8") + "&"
                    + URLEncoder.encode("label", "UTF-8") + "=" + URLEncoder.encode(label, "UTF-8") + "&"
                    + URLEncoder.encode("date-from", "UTF-8") + "=" + URLEncoder.encode(fromDate, "UTF-8") + "&"
                    + URLEncoder.encode("date-to", "UTF-8") + "=" + URLEncoder.encode(toDate, "UTF-8") + "&"
                    + URLEncoder.encode("split_survey_id", "UTF-8") + "=" + URLEncoder.encode(split_survey_id, "UTF-8") + "&"
                    + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode("YWN0aXZlVG9rZW4=", "UTF-8");

            // The body is flushed and closed before getInputStream, which then reads the server's
            // reply.
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            response = "";
            // readLine strips the line breaks, so the reply is joined into one line before it is
            // parsed as JSON.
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
            // "false" is the failure marker that saveSurveyQuestionAnswers skips.
            return "false";
        } catch (IOException e) {
            e.printStackTrace();
            return "false";
        } finally {
            // The finally block runs on every path, including the returns inside try, so the
            // connection is disconnected once the request ends.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Parsing and the table writes run here on the main thread, after the request has
        // finished.
        saveSurveyQuestionAnswers(s);
        super.onPostExecute(s);
    }

    /**
     * A normal survey's data is one object, handled under the key "NORMAL". A split survey's data
     * is an array of objects keyed by split survey id.
     */
    private void saveSurveyQuestionAnswers(String s) {
        // Empty replies and the "false" marker are skipped; a reply that is not JSON, or lacks
        // success or data, ends in the JSONException catch with nothing further stored.
        if (!s.isEmpty() && !s.equals("false")) {
            try {
                JSONObject resp = new JSONObject(s);
                if (resp.getString("success").equals("true")) {

                    // The type of data picks the layout: a single object, or an array of objects
                    // keyed by split id.
                    Object obj = resp.get("data");
                    if (obj instanceof JSONObject) {
                        JSONObject data = resp.getJSONObject("data");
                        parseQuestionAnswers(data, "NORMAL");
                    } else if (obj instanceof JSONArray) {
                        JSONArray data = resp.getJSONArray("data");

                        // One array element may hold several keys, e.g. {"12": {...}, "13":
                        // {...}}, and each key's object is stored with that key as its split
                        // survey id.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject qsObj = data.getJSONObject(i);
                            Iterator<?> keys = qsObj.keys();

                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                parseQuestionAnswers(qsObj.getJSONObject(key), key);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void parseQuestionAnswers(JSONObject data, String key) throws JSONException {
        // "NORMAL" maps to split id "0"; any other key must be integer text, because
        // saveQuestionsData converts it with Integer.valueOf and only JSONException is caught
        // there.
        saveQuestionsData(data.getJSONArray("question_data"), key.equals("NORMAL") ? "0" : key);
    }

    /**
     * Stores every question under this survey and the given split key ("0" for a normal survey).
     */
    protected void saveQuestionsData(JSONArray questionData, String key) {
        try {

            // Each question is written as soon as it is parsed, so a JSONException partway through
            // leaves the rows before it already stored.
            sqTable = new SurveyQuestionsTable(ctx);
            for (int i = 0; i < questionData.length(); i++) {
                JSONObject sqInfo = questionData.getJSONObject(i);

                sq = new SurveyQuestions();
                // id and every string field below are required; a missing key makes getInt or
                // getString throw, which ends the loop at that question.
                sq.setId(sqInfo.getInt("id"));
                // These ids come from the fields doInBackground set from params.
                sq.setStore_id(Integer.valueOf(store_id));
                sq.setSurvey_id(Integer.valueOf(survey_id));

                sq.setSplit_survey_id(Integer.valueOf(key));

                sq.setTitle(sqInfo.getString("title"));
                sq.setHeading(sqInfo.getString("heading"));
                sq.setType(sqInfo.getString("type"));
                sq.setOptions(sqInfo.getString("options"));
                sq.setFileAttatchments(sqInfo.getString("file_attachments"));
                sq.setRecommondation_favourite(sqInfo.getString("recommendation_favorite"));
                sq.setIs_favourite(sqInfo.getString("is_favorite"));
                sq.setCreatedAt(sqInfo.getString("created_at"));
                sq.setUpdatedAt(sqInfo.getString("updated_at"));
                sq.setFavourite_update_at(sqInfo.getString("favourite_updated_at"));
                // answers_data is saved as the string getString returns, with no parsing here.
                sq.setAnswersData(sqInfo.getString("answers_data"));
                sqTable.createSurveyQuestion(sq);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
