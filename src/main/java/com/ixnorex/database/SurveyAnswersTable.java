/*
 * Stores survey answers in the survey_answers table, whose shape is given by
 * CreateSurveyAnswersQuery, and works directly on the database handle inherited from
 * DataBaseContext. Rows are addressed by the id column rather than the local mobile_id.
 * createSurveyAnswers updates the rows with the answer's id or inserts one, while
 * createSurveyAnswer always inserts. updateSurveyAnswer and updateByContentValues rewrite rows by
 * id and stamp updated_at with the current time. The read methods turn the stored created_at and
 * updated_at text back into dates through Utilities.convertString2Date, so they declare
 * ParseException.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.SurveyAnswers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SurveyAnswersTable extends DataBaseContext {
    /**
     * Table name and column names are public so other code can build ContentValues, such as the
     * argument to updateByContentValues, with the same keys.
     */
    public static final String SurveyAnswersTable = "survey_answers";

    public static final String MobileId = "mobile_id";
    public static final String Id = "id";
    public static final String SurveyId = "survey_id";
    public static final String PublishedItemId = "published_item_id";
    public static final String SurveyQuestionId = "question_id";
    public static final String GridOptionId = "grid_option_id";
    public static final String Answer = "answer";
    public static final String UserId = "user_id";
    public static final String StoreId = "store_id";
    public static final String MerchantId = "merchant_id";
    public static final String CreatedAt = "created_at";
    public static final String UpdatedAt = "updated_at";
    public static final String Country = "country";
    public static final String Guest = "guest";


    /**
     * Besides mobile_id, answer is the only column declared NOT NULL, so an insert whose answer
     * value is null is rejected by SQLite and insert returns -1. id carries no UNIQUE constraint,
     * so more than one row can hold the same id.
     */
    public static String CreateSurveyAnswersQuery = "CREATE TABLE  IF NOT EXISTS  `" + SurveyAnswersTable + "` (" +
            "`" + MobileId + "`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "`" + Id + "`\tINTEGER ," +
            "`" + SurveyId + "`\tINTEGER ," +
            "`" + PublishedItemId + "`\tINT ,\t" +
            "`" + SurveyQuestionId + "`\tINTEGER ," +
            "`" + GridOptionId + "`\tINTEGER ," +
            "`" + Answer + "`\tVARCHAR NOT NULL,\t" +
            "`" + UserId + "`\tINTEGER ," +
            "`" + StoreId + "`\tINTEGER ," +
            "`" + MerchantId + "`\tINTEGER ," +
            "`" + CreatedAt + "`\tText ,\t" +
            "`" + UpdatedAt + "`\tText ,\t" +
            "`" + Country + "`\tTEXT , \t" +
            "`" + Guest + "`\tTEXT " +
            ")";

    public SurveyAnswersTable(Context context) {
        super(context);
    }

    /**
     * Updates the rows whose id equals ans.getId() when any exist, and inserts a new row
     * otherwise. It returns true in every case, because the results of update and insert are never
     * checked.
     */
    public boolean createSurveyAnswers(SurveyAnswers ans) {
        ContentValues content = new ContentValues();
        content.put(Id, Utilities.isNullCheck(ans.getId()));
        content.put(SurveyId, Utilities.isNullCheck(ans.getSurveyId()));
        content.put(PublishedItemId, Utilities.isNullCheck(ans.getPublishedItemId()));
        content.put(SurveyQuestionId, Utilities.isNullCheck(ans.getQuestion_id()));
        content.put(GridOptionId, Utilities.isNullCheck(ans.getGrid_option_id()));
        content.put(UserId, Utilities.isNullCheck(ans.getUserId()));
        content.put(StoreId, Utilities.isNullCheck(ans.getStore_id()));
        content.put(MerchantId, Utilities.isNullCheck(ans.getMerchant_id()));
        content.put(Answer, Utilities.isNullCheck(ans.getAnswer(), ""));
        content.put(Country, Utilities.isNullCheck(ans.getCountry(), ""));
        // created_at and updated_at are both set to the current time here; any timestamps on ans
        // are not used. An update keeps the row's created_at.
        content.put(CreatedAt, Utilities.current_time());
        content.put(UpdatedAt, Utilities.current_time());
        content.put(Guest, Utilities.isNullCheck(ans.getGuest(), ""));

        // The count picks the branch: if id 42 is already stored once, the count is 1 and every
        // row with id 42 is updated; if it is absent, the count is 0 and a row is inserted.
        String qry = "SELECT COUNT(*) from  " + SurveyAnswersTable + " WHERE " + Id + " = ?";
        Cursor cursor = database.rawQuery(qry, new String[]{ans.getId() + ""});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            content.remove(CreatedAt);
            database.update(SurveyAnswersTable, content, "" + Id + " = ?", new String[]{ans.getId() + ""});
        } else {
            database.insert(SurveyAnswersTable, null, content);
        }
        return true;
    }

    /**
     * Always inserts without looking for an existing id, so calling it twice with the same answer
     * leaves two rows with equal id. It returns true only when insert gives a row id above zero;
     * insert gives -1 on failure.
     */
    public boolean createSurveyAnswer(SurveyAnswers ans) {
        ContentValues content = new ContentValues();
        content.put(Id, Utilities.isNullCheck(ans.getId()));
        content.put(SurveyId, Utilities.isNullCheck(ans.getSurveyId()));
        content.put(PublishedItemId, Utilities.isNullCheck(ans.getPublishedItemId()));
        content.put(SurveyQuestionId, Utilities.isNullCheck(ans.getQuestion_id()));
        content.put(GridOptionId, Utilities.isNullCheck(ans.getGrid_option_id()));
        content.put(UserId, Utilities.isNullCheck(ans.getUserId()));
        content.put(StoreId, Utilities.isNullCheck(ans.getStore_id()));
        content.put(MerchantId, Utilities.isNullCheck(ans.getMerchant_id()));
        content.put(Answer, Utilities.isNullCheck(ans.getAnswer(), ""));
        content.put(Country, Utilities.isNullCheck(ans.getCountry(), ""));
        content.put(CreatedAt, Utilities.current_time());
        content.put(UpdatedAt, Utilities.current_time());
        content.put(Guest, Utilities.isNullCheck(ans.getGuest(), ""));

        return database.insert(SurveyAnswersTable, null, content) > 0;
    }

    /**
     * Rows are matched on the id column using the id argument, not ans.getId(). created_at keeps
     * the time the row was made.
     */
    public void updateSurveyAnswer(SurveyAnswers ans, int id) {
        ContentValues content = new ContentValues();
        // The id column is rewritten with ans.getId(), so if that differs from the id argument the
        // row changes id: with id argument 5 and ans.getId() 9, the row that had id 5 now has id
        // 9.
        content.put(Id, Utilities.isNullCheck(ans.getId()));
        content.put(SurveyId, Utilities.isNullCheck(ans.getSurveyId()));
        content.put(PublishedItemId, Utilities.isNullCheck(ans.getPublishedItemId()));
        content.put(SurveyQuestionId, Utilities.isNullCheck(ans.getQuestion_id()));
        content.put(GridOptionId, Utilities.isNullCheck(ans.getGrid_option_id()));
        content.put(UserId, Utilities.isNullCheck(ans.getUserId()));
        content.put(StoreId, Utilities.isNullCheck(ans.getStore_id()));
        content.put(MerchantId, Utilities.isNullCheck(ans.getMerchant_id()));
        content.put(Answer, Utilities.isNullCheck(ans.getAnswer(), ""));
        content.put(Country, Utilities.isNullCheck(ans.getCountry(), ""));
        content.put(UpdatedAt, Utilities.current_time());
        content.put(Guest, Utilities.isNullCheck(ans.getGuest(), ""));

        // The row count from update is discarded, so when no row has this id nothing changes and
        // the caller is not told.
        database.update(SurveyAnswersTable, content, "" + Id + "=?", new String[]{id + ""});

    }

    public void deleteSurveyAnswer(int id) {
        // Removes every row whose id column matches, however many there are; mobile_id plays no
        // part.
        database.delete(SurveyAnswersTable, Id + " = ?", new String[]{id + ""});
    }

    /**
     * Returns an empty list for an empty table. grid_option_id and mobile_id are stored but not
     * copied back onto the objects, and any ParseException from the date conversion leaves this
     * method.
     */
    public List<SurveyAnswers> getSurveyAnswers() throws ParseException {
        List<SurveyAnswers> answers = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SurveyAnswersTable, null);
        if (cursor.moveToFirst()) {
            do {
                SurveyAnswers ans = new SurveyAnswers();
                ans.setId(cursor.getInt(cursor.getColumnIndex(Id)));
                ans.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
                ans.setPublishedItemId(cursor.getInt(cursor.getColumnIndex(PublishedItemId)));
                ans.setQuestion_id(cursor.getInt(cursor.getColumnIndex(SurveyQuestionId)));
                ans.setUserId(cursor.getInt(cursor.getColumnIndex(UserId)));
                ans.setStore_id(cursor.getInt(cursor.getColumnIndex(StoreId)));
                ans.setMerchant_id(cursor.getInt(cursor.getColumnIndex(MerchantId)));
                ans.setAnswer(cursor.getString(cursor.getColumnIndex(Answer)));
                // created_at and updated_at hold text written by Utilities.current_time() in the
                // create and update methods, and here that text is turned back into dates.
                ans.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
                ans.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
                ans.setCountry(cursor.getString(cursor.getColumnIndex(Country)));
                ans.setGuest(cursor.getString(cursor.getColumnIndex(Guest)));
                answers.add(ans);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return answers;
    }

    public SurveyAnswers getSurveyAnswersById(int id) throws ParseException {
        // When no row matches, an empty SurveyAnswers is returned instead of null; when several
        // rows share the id, only the first is read.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SurveyAnswersTable + " WHERE " + Id + " = ?", new String[]{id + ""});
        SurveyAnswers ans = new SurveyAnswers();
        if (cursor.moveToFirst()) {
            ans.setId(cursor.getInt(cursor.getColumnIndex(Id)));
            ans.setSurveyId(cursor.getInt(cursor.getColumnIndex(SurveyId)));
            ans.setPublishedItemId(cursor.getInt(cursor.getColumnIndex(PublishedItemId)));
            ans.setQuestion_id(cursor.getInt(cursor.getColumnIndex(SurveyQuestionId)));
            ans.setUserId(cursor.getInt(cursor.getColumnIndex(UserId)));
            ans.setStore_id(cursor.getInt(cursor.getColumnIndex(StoreId)));
            ans.setMerchant_id(cursor.getInt(cursor.getColumnIndex(MerchantId)));
            ans.setAnswer(cursor.getString(cursor.getColumnIndex(Answer)));
            ans.setCreatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(CreatedAt))));
            ans.setUpdatedAt(Utilities.convertString2Date(cursor.getString(cursor.getColumnIndex(UpdatedAt))));
            ans.setCountry(cursor.getString(cursor.getColumnIndex(Country)));
            ans.setGuest(cursor.getString(cursor.getColumnIndex(Guest)));
        }
        cursor.close();
        return ans;
    }

    public void clearTable() {
        // Deletes every row; AUTOINCREMENT keeps mobile_id counting on from its highest value
        // afterward.
        database.delete(SurveyAnswersTable, null, null);
    }

    /**
     * The caller's ContentValues is changed in place: updated_at is added, replacing any value the
     * caller had put there. Its keys should be the column constants above, and every row with id
     * idVal is updated.
     */
    public void updateByContentValues(ContentValues content, int idVal) {
        content.put(UpdatedAt, Utilities.current_time());
        database.update(SurveyAnswersTable, content, Id + " = ? ", new String[]{"" + idVal});

    }

}
