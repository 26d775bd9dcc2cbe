/*
 * Stores surveys in a local SQLite table that holds one row per survey per store, matched on the
 * server id plus store id. The two insert paths upsert a single store row, while upadateSurvey and
 * updateByContentValues change every store row that shares a server id. The read methods turn
 * cursor rows into Survey objects by looking up each column by name, and a few of them join the
 * stores or survey_questions tables. All queries go through one db handle taken from the
 * superclass, and most readers pass on the ParseException from date conversion.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.Stores;
import com.ixnorex.dataobjects.Survey;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table helper for surveys; each instance reads and writes through the database handle it captures
 * when it is built.
 */
public class SurveysTable extends DataBaseContext {

    /**
     * Table name that the create statement and every query in this class build on.
     */
    public static String SurveyTable = "surveys";
    private static String MobileId = " mobile_id", Id = "id", Title = "title", Type = "survey_type", CreatedBy = "created_by", StoreId = "store_id",
                          Deactivate = "deactivate", UserFields = "user_fields", ActiveStores = "activate_stores", AllStores = "all_stores",
                          Participants = "Participants", CreatedAt = "created_at", UpdatedAt = "updated_at", SplitData = "split_data";
    /**
     * The local key is the autoincrement mobile_id, and the server id column is not unique, so one
     * survey can fill several rows. store_id, user_fields, title, survey_type and deactivate are
     * NOT NULL, which is why the writers put " " or 0 in place of missing values.
     */
    public static String CreateSurveyQuery = "CREATE TABLE  IF NOT EXISTS `" + SurveyTable + "` ( `" + MobileId + "`\t"
            + "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `" + Id + "`\t"         + "INTEGER , `" + Title+"`\t"
            + "VARCHAR NOT NULL,`" + Type+"`\t"         + "VARCHAR NOT NULL,`" + ActiveStores+"`\t"
            + "VARCHAR,`" + AllStores+"`\t"         + "VARCHAR,`" + Participants+"`\t"
            + "VARCHAR,`" + CreatedBy+"`\t"         + "VARCHAR,`" + StoreId+"`\t"
            + "VARCHAR NOT NULL,`" + UserFields+"`\t"
            + "VARCHAR NOT NULL,`" + SplitData+"`\t"   + "VARCHAR,`"    + Deactivate+"`\t"
            + "INT NOT NULL,`"     + CreatedAt+"`\t"   + "DATETIME DEFAULT NULL,`"      + UpdatedAt +"`\t"
            + "DATETIME DEFAULT NULL )";

            /**
             * Field initializers run after super(context) returns, so this copies whatever the
             * inherited database field holds at that point; a later change to the inherited field
             * does not reach this copy.
             */
            private final SQLiteDatabase db = database;

    public SurveysTable(Context context) {
        super(context);
    }


    /**
     * Upserts by server id and store id, one row for each store of a survey. created_by is not
     * written here, so an update keeps the stored value and an insert leaves it null.
     */
    public boolean createSurvey(Survey data) {
        // Every column goes into one ContentValues, and the same values serve both the update and
        // the insert branch below.
        ContentValues content = new ContentValues();
        content.put(Id, data.getId() != 0 ? data.getId() : 0);
        content.put(Title, data.getTitle() != null ? data.getTitle() : " ");
        content.put(Type, data.getType() != null ? data.getType() : " ");
        content.put(ActiveStores, data.getActiveStores() != null ? data.getActiveStores() : " ");
        content.put(AllStores, data.getAllStores() != null ? data.getAllStores() : " ");
        content.put(Participants, data.getParticipants() != null ? data.getParticipants() : " ");
        content.put(StoreId, data.getStore_id() != null ? data.getStore_id() : " ");
        content.put(UserFields, data.getUserFields() != null ? data.getUserFields() : " ");
        content.put(Deactivate, data.getDeactivate() != 0 ? data.getDeactivate() : 0);
        content.put(CreatedAt, Utilities.isNullCheck(data.getCreatedAt(), ""));
        content.put(UpdatedAt, Utilities.isNullCheck(data.getUpdatedAt(), ""));
        content.put(SplitData, Utilities.isNullCheck(data.getSplitData(), ""));
        // id is not unique in the schema, so the count and the update below match the survey's
        // row for this store only, and a store that has no row for the survey yet gets one.
        String qry = "SELECT COUNT (*) from  "+ SurveyTable +" WHERE "+ Id +" = ? and "+ StoreId +" = ?";
        // The key is built from content and not from data, so it matches exactly what was written:
        // server id 12 with a null store gives the key {"12", " "}.
        String[] args = new String[]{data.getId() + "", content.getAsString(StoreId)};
        Cursor cursor = db.rawQuery(qry, args);
        // COUNT(*) always returns exactly one row, so column 0 can be read after moveToFirst
        // without an empty check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        // When count is above zero, only the rows matching this server id and store are
        // overwritten; otherwise a new row is added with a fresh mobile_id.
        if (count > 0) {
            db.update(SurveyTable, content, Id+" = ? and "+ StoreId +" = ?", args);
        }
        else {
            db.insert(SurveyTable, null, content);
        }

        // Returns true whenever it returns; the results of update and insert are not checked.
        return  true;
    }

    /**
     * Runs the same per-store upsert as createSurvey but also writes created_by, using " " when
     * the creator is null, so an update here does replace the stored creator.
     */
    public boolean insertRemainingSurvey(Survey data, String resp_ids) {
        ContentValues content = new ContentValues();
        content.put(Id, data.getId() != 0 ? data.getId() : 0);
        content.put(Title, data.getTitle() != null ? data.getTitle() : " ");
        content.put(Type, data.getType() != null ? data.getType() : " ");
        content.put(ActiveStores, data.getActiveStores() != null ? data.getActiveStores() : " ");
        content.put(AllStores, data.getAllStores() != null ? data.getAllStores() : " ");
        content.put(Participants, data.getParticipants() != null ? data.getParticipants() : " ");
        content.put(CreatedBy, data.getCreatedBy() != null ? data.getCreatedBy() : " ");
        content.put(StoreId, data.getStore_id() != null ? data.getStore_id() : " ");
        content.put(UserFields, data.getUserFields() != null ? data.getUserFields() : " ");
        content.put(Deactivate, data.getDeactivate() != 0 ? data.getDeactivate() : 0);
        content.put(CreatedAt, Utilities.isNullCheck(data.getCreatedAt(), ""));
        content.put(UpdatedAt, Utilities.isNullCheck(data.getUpdatedAt(), ""));
        content.put(SplitData, Utilities.isNullCheck(data.getSplitData(), ""));
        // Same one-row count as in createSurvey, matched on the server id and the stored store
        // value.
        String qry = "SELECT COUNT(*) from  "+ SurveyTable +" WHERE "+ Id +" = ? and "+ StoreId +" = ?";
        String[] args = new String[]{data.getId() + "", content.getAsString(StoreId)};
        Cursor cursor = db.rawQuery(qry, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        if (count > 0) {
            db.update(SurveyTable, content, Id+" = ? and "+ StoreId +" = ?", args);
        }
        else {
            db.insert(SurveyTable, null, content);
        }


        List<Survey> surveys = null;
        // getSurvey() can throw ParseException on a bad stored date; it is caught and printed
        // here, so the insert still reports success.
        try {
            surveys = getSurvey();
            if (!surveys.isEmpty()) {
                for (int j = 0; j < surveys.size(); j++) {
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return  true;
    }

    /**
     * Sets every column except created_at, so created_at keeps its stored value, and stamps
     * updated_at with the current time. The match is on server id only, so all store rows of that
     * survey receive the same values, including data's store_id.
     */
    public boolean upadateSurvey(Survey data, int surveyId) {
        ContentValues content = new ContentValues();
            content.put(Id, data.getId() != 0 ? data.getId() : 0);
            content.put(Title, data.getTitle() != null ? data.getTitle() : " ");
            content.put(Type, data.getType() != null ? data.getType() : " ");
            content.put(ActiveStores, data.getActiveStores() != null ? data.getActiveStores() : " ");
            content.put(AllStores, data.getAllStores() != null ? data.getAllStores() : " ");
            content.put(Participants, data.getParticipants() != null ? data.getParticipants() : " ");
            content.put(StoreId, data.getStore_id() != null ? data.getStore_id() : " ");
            content.put(UserFields, data.getUserFields() != null ? data.getUserFields() : " ");
            content.put(CreatedBy, data.getCreatedBy() != null ? data.getCreatedBy() : " ");
            content.put(Deactivate, data.getDeactivate() != 0 ? data.getDeactivate() : 0);
            // Unlike the upsert methods, a null split_data is written as " " here rather than
            // passed through Utilities.isNullCheck.
            content.put(SplitData, data.getSplitData() != null ? data.getSplitData() : " ");
            content.put(UpdatedAt, Utilities.current_time());
        // Returns true only when at least one row with that server id was changed; an unknown id
        // gives false.
        return db.update(SurveyTable, content, Id+" = ?", new String[]{String.valueOf(surveyId)}) > 0;
    }

    /**
     * Lists one Survey per server id across all stores.
     */
    public List<Survey> getSurvey() throws ParseException {
        List<Survey> surveys = new ArrayList<>();

        // With GROUP BY id, SQLite takes the non-grouped columns from one row of each group, so
        // store_id and the other per-row fields come from one of that survey's store rows.
        // activate_stores is sorted descending as stored values.
        String qry = "SELECT * FROM " + SurveyTable + " Group By id  ORDER By " + ActiveStores + " Desc";
        Cursor cursor = db.rawQuery(qry, null);
        // A new cursor starts before the first row, so this moveToNext lands on the first row and
        // the do-while reads every row; an empty table gives an empty list.
        if (cursor.moveToNext()) {
            do {
                Survey survey = new Survey();
                survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
                survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
                survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
                survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
                survey.setAllStores(cursor.getString(cursor.getColumnIndex(AllStores)));
                survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
                survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
                survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
                survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
                // Dates are parsed with Utilities.convertString2Date, and a ParseException ends
                // the whole call, so rows read so far are lost and the cursor is not closed.
                survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
                survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
                surveys.add(survey);
            } while (cursor.moveToNext());
        }
            cursor.close();
            return surveys;
    }

    /**
     * Reads the row for one survey at one store. When no row matches it returns a blank Survey,
     * not null.
     */
    public Survey getSurvey(String store_id, String survey_id) throws ParseException {
        // A null id matches no row
        if (store_id == null || survey_id == null) {
            return new Survey();
        }
        Cursor cursor = db.rawQuery("SELECT " + " * FROM " + SurveyTable + " WHERE " + StoreId + " = ? and " + Id + " = ?", new String[]{store_id, survey_id});
        Survey survey = new Survey();
        // moveToFirst is already false on an empty result. If several rows match, only the first
        // one is read.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
                survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
                survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
                survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
                survey.setAllStores(cursor.getString(cursor.getColumnIndex(AllStores)));
                survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
                survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
                survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
                survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
                survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
                survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
        }
        cursor.close();
        return survey;
    }

    /**
     * Lists the other stores that also hold this survey: rows for survey_id whose store differs
     * from store_id, joined to the stores table for the name. For example, survey 5 stored for
     * stores 1, 2 and 3, asked with store 2, gives stores 1 and 3.
     */
    public List<Stores> getStoreInfo(String store_id, String survey_id) {
         List<Stores> stores = new ArrayList<>();
         // A null id matches no row
         if (store_id == null || survey_id == null) {
             return stores;
         }
         // In SQLite, == is the same as =; DISTINCT collapses repeated store pairs, and the first
         // bound argument is the store to leave out.
         String qry = "SELECT DISTINCT store.store_id, store.store_name FROM "+ SurveyTable + " as survey, stores as store WHERE  survey.store_id == store.store_id and  survey.store_id != ? and survey.id = ?";
         Cursor cursor = db.rawQuery(qry, new String[]{store_id, survey_id});
         if(cursor.moveToFirst() && cursor.getCount() > 0) {
             do {
                 Stores store = new Stores();
                 store.setStoreId(cursor.getInt(cursor.getColumnIndex("store_id")));
                 store.setStoreName(cursor.getString(cursor.getColumnIndex("store_name")));
                 stores.add(store);
             } while (cursor.moveToNext());
         }
        cursor.close();
        return stores;
    }

    /**
     * Looks up by server id alone and fills the Survey from the first matching row, which may
     * belong to any store, since the query has no ORDER BY. Returns a blank Survey when nothing
     * matches.
     */
    public Survey getSurvey(int survey_id) throws ParseException {
        // survey_id is an int, so putting it straight into the SQL can only add digits and a sign.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + SurveyTable + " WHERE  " + Id + " = " + survey_id, null);
        Survey survey = new Survey();
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
            survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
            survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
            survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
            survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
            survey.setAllStores(cursor.getString(cursor.getColumnIndex(AllStores)));
            survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
            survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
            survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
            survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
            survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
            survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
            survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
        }
        cursor.close();
        return survey;
    }

    /**
     * Returns one Survey per server id, either for one store or for all stores.
     */
    public List<Survey> getSurveysByStoreId(Integer storeId ){
        List<Survey> surveys= new ArrayList<>();
        String qry;
        // storeId 0 selects every store; storeId must not be null, because comparing it with 0
        // unboxes it.
        if(storeId == 0){
            qry = "SELECT * FROM " + SurveyTable + "  GROUP BY " + Id;
        }else {
            qry = "SELECT * FROM " + SurveyTable + "  WHERE  " + StoreId + " = " + storeId + "  GROUP BY "+ Id;
        }
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.moveToNext()){
            do{
                Survey survey = new Survey();
                survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
                survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
                survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
                survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
                survey.setAllStores(cursor.getString(cursor.getColumnIndex(AllStores)));
                survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
                survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
                survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
                survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
                survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
                // Unlike the other readers, date parse failures are caught for each row, so a row
                // with a bad date is still added with its dates left unset.
                try {
                    survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                    survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                surveys.add(survey);
            }while(cursor.moveToNext());
        }

        cursor.close();
        return surveys;
    }

    /**
     * Returns every row created by the given user without grouping, so a survey stored for three
     * stores appears three times.
     */
    public List<Survey> getSurveyByUserId(String id) throws ParseException {
        List<Survey> surveys = new ArrayList<>();
        // A null id matches no row
        if (id == null) {
            return surveys;
        }
        String qry = "SELECT *FROM " + SurveyTable+ " WHERE " + CreatedBy + " = ?";
        Cursor cursor = db.rawQuery(qry, new String[]{id});
        if (cursor.moveToNext()) {
            do {
                Survey survey = new Survey();
                survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
                survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
                survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
                survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
                survey.setAllStores(cursor.getString(cursor.getColumnIndex(AllStores)));
                survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
                survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
                survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
                survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
                survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
                survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
                surveys.add(survey);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return surveys;
    }

    /**
     * Returns the server ids as strings, one per matching row, so an id repeats once for each
     * store row of that survey.
     */
    public List<String> getSurveyIDsByUserId(String id) {
        List<String> ids = new ArrayList<>();
        // A null id matches no row
        if (id == null) {
            return ids;
        }
        String qry = "SELECT " + Id + " FROM " + SurveyTable+ " WHERE " + CreatedBy + " = ?";
        Cursor cursor = db.rawQuery(qry, new String[]{id});
        if (cursor.moveToNext()) {
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex(Id)) + "");
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Returns null when no row has this id; otherwise the loop fills the same object again for
     * each store row, so the last row read wins. all_stores is not read here, so it keeps Survey's
     * default.
     */
    public Survey getSurveyById(String id) throws ParseException {
        String qry = "SELECT *FROM " + SurveyTable+ " WHERE " + Id + " =? ";
        Cursor cursor = db.rawQuery(qry, new String[]{""+id});
        Survey survey = new Survey();
        if (cursor.moveToNext()) {
            do {
                survey.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                survey.setDeactivate(cursor.getInt(cursor.getColumnIndex(Deactivate)));
                survey.setTitle(cursor.getString(cursor.getColumnIndex(Title)));
                survey.setType(cursor.getString(cursor.getColumnIndex(Type)));
                survey.setActiveStores(cursor.getString(cursor.getColumnIndex(ActiveStores)));
                survey.setParticipants(cursor.getString(cursor.getColumnIndex(Participants)));
                survey.setCreatedBy(cursor.getString(cursor.getColumnIndex(CreatedBy)));
                survey.setStore_id(cursor.getString(cursor.getColumnIndex(StoreId)));
                survey.setUserFields(cursor.getString(cursor.getColumnIndex(UserFields)));
                survey.setSplitData(cursor.getString(cursor.getColumnIndex(SplitData)));
                survey.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                survey.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
            } while (cursor.moveToNext());
        }
        else {
            survey = null;
        }
        cursor.close();
        return survey;
    }

    /**
     * Matches on server id alone, so the survey is removed for every store.
     */
    public void deleteSurveyBySurveyId(String surveyId) {
        db.delete(SurveyTable , Id + " = ?", new String[] {surveyId});
    }

    /**
     * Deletes every row but keeps the table and its schema.
     */
    public void clearTable() {
        db.delete(SurveyTable, null, null);
    }

    /**
     * Keeps only the surveys whose ids appear in the comma-separated list and deletes all the
     * others, for every store.
     */
    public void clearDisabledSurveys(String resp_ids) {
        // A null list matches no row
        if (resp_ids == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // Parts are trimmed and blank ones skipped: "3, 7,,9" becomes ["3","7","9"].
        for (String part : resp_ids.split(",")) {
            String value = part.trim();
            if (!value.isEmpty()) {
                ids.add(value);
            }
        }
        // Builds one placeholder per id, so the values are bound and never spliced into the SQL:
        // three ids give "?,?,?".
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        db.delete(SurveyTable, Id + " NOT IN ( " + placeholders + ")", ids.toArray(new String[0]));
    }

    /**
     * Adds updated_at to the caller's ContentValues before the update, so the caller's object is
     * changed. The update covers all store rows with that server id.
     */
    public void updateByContentValues(ContentValues content, int idVal) {
        content.put(UpdatedAt, Utilities.current_time());
        db.update(SurveyTable, content, Id + " = ? ", new String[]{"" + idVal});

    }

    /**
     * Joins this survey's row for the given store to its survey_questions rows and returns five
     * lists of the same length, one entry per question row, so index i in each list describes the
     * same question.
     */
    public Map<String, ArrayList<String>> renderSurveyData(String activeStoreId, String activeSurveyId) {
        Map<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
        ArrayList<String> questions = new ArrayList<String>();
        ArrayList<String> headings = new ArrayList<String>();
        ArrayList<String> options = new ArrayList<String>();
        ArrayList<String> optionTypes = new ArrayList<String>();
        ArrayList<String> answerData = new ArrayList<String>();
        // A null id matches no row
        if (activeStoreId == null || activeSurveyId == null) {
            return data;
        }
        String qry = "Select sqs.title, sqs.heading, sqs.options, sqs.type, sqs.answers_data from "+SurveyTable +" as surveys, survey_questions as sqs " +
                " WHERE sqs.survey_id = surveys.id and surveys.store_id = ? and  surveys.id = ?";
        Cursor cursor = db.rawQuery(qry, new String[]{activeStoreId, activeSurveyId});
        // The keys are only added after at least one row was read.
        if(cursor.moveToFirst()) {
            do {
                questions.add(cursor.getString(cursor.getColumnIndex("title")));
                headings.add(cursor.getString(cursor.getColumnIndex("heading")));
                options.add(cursor.getString(cursor.getColumnIndex("options")));
                optionTypes.add(cursor.getString(cursor.getColumnIndex("type")));
                answerData.add(cursor.getString(cursor.getColumnIndex("answers_data")));
            }while (cursor.moveToNext());
            data.put("questions", questions);
            data.put("headings", headings);
            data.put("options", options);
            data.put("optionTypes", optionTypes);
            data.put("answerData", answerData);
        }
        cursor.close();
        return  data;
    }

    /**
     * Lists each store that holds this survey once, with name, id and location, by joining on
     * store_id and grouping per store.
     */
    public List<Stores> getStores(int survey_id) {
        List<Stores> stores = new ArrayList<>();
        // SQLite table names ignore case, so "Surveys" and "Stores" here name the same tables as
        // "surveys" and "stores"; survey_id is an int, so concatenating it adds only digits and a
        // sign.
        Cursor cursor = db.rawQuery("SELECT st.store_name, st.store_id, st.store_location  FROM Surveys s,  Stores st  WHERE s.id = " + survey_id + " and st.store_id = s.store_id  GROUP BY s.store_id", null);
        // Same cursor pattern as the other readers: the first moveToNext lands on the first row,
        // and an empty result gives an empty list.
        if (cursor.moveToNext()) {
            do {
                Stores store = new Stores();
                store.setStoreName(cursor.getString(cursor.getColumnIndex("store_name")));
                store.setStoreId(cursor.getInt(cursor.getColumnIndex("store_id")));
                store.setStoreLocation(cursor.getString(cursor.getColumnIndex("store_location")));
                stores.add(store);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stores;
    }

}
