/*
 * Local SQLite store for survey comments, one row per server comment id, built on the database
 * handle inherited from DataBaseContext. insertComment upserts a Comment by its server id,
 * getComments reads back every row for one user, and clearTable empties the table. The CREATE
 * statement is exposed as a static string for the schema set-up to run.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentsTable extends DataBaseContext {

    private static final String TABLE_NAME = "Comments";
    private static final String MobileId = "mobile_id";
    private static final String Id = "id";
    private static final String SurveyId = "survey_id";
    private static final String StoreId = "store_id";
    private static final String UserId = "user_id";
    public static final String Comments = "comment";
    public static final String CommentPrivacy = "comment_privacy";
    public static final String CommentedAt = "commented_at";
    public static final String Selfie = "selfie";
    public static final String SelfiePrivacy = "selfie_privacy";
    private static final String CreatedAt = "created_at";
    private static final String UpdatedAt = "updated_at";

    /**
     * mobile_id is the local AUTOINCREMENT key; the server id column is not declared unique, so
     * keeping one row per id depends on insertComment counting before it inserts.
     */
    public static String create_comments_table =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    MobileId + " Integer PRIMARY KEY AUTOINCREMENT, " +
                    Id + " Integer , " +
                    SurveyId + " Integer , " +
                    StoreId + " Integer , " +
                    UserId + " Integer , " +
                    Comments + " Text  , " +
                    CommentPrivacy + " Text  , " +
                    CommentedAt + " Text  , " +
                    Selfie + " Text  , " +
                    SelfiePrivacy + " Text  , " +
                    CreatedAt + " Text  , " +
                    UpdatedAt + " Text " +
                    ");";
    /**
     * Captured once from the inherited database field in the constructor, so every method works on
     * that one handle.
     */
    private final SQLiteDatabase db;

    public CommentsTable(Context context) {
        super(context);
        db = this.database;
    }

    /**
     * Returns true when a row was written: db.insert gives the new row id or -1 on failure, and
     * db.update gives the number of rows changed.
     */
    public boolean insertComment(Comment comment) {
        ContentValues content = new ContentValues();
        // Numeric ids go through the one-argument isNullCheck, while text fields use the overload
        // with an empty-string fallback.
        content.put(Id, Utilities.isNullCheck(comment.getId()));
        content.put(SurveyId, Utilities.isNullCheck(comment.getSurveyId()));
        content.put(StoreId, Utilities.isNullCheck(comment.getStoreId()));
        content.put(UserId, Utilities.isNullCheck(comment.getUserId()));
        content.put(Comments, Utilities.isNullCheck(comment.getComment(), ""));
        content.put(CommentPrivacy, Utilities.isNullCheck(comment.getCommentPrivacy(), ""));
        content.put(CommentedAt, Utilities.isNullCheck(comment.getCommentedAt(), ""));
        content.put(Selfie, Utilities.isNullCheck(comment.getSelfie(), ""));
        content.put(SelfiePrivacy, Utilities.isNullCheck(comment.getSelfiePrivacy(), ""));
        content.put(CreatedAt, Utilities.isNullCheck(comment.getCreatedAt(), ""));
        content.put(UpdatedAt, Utilities.isNullCheck(comment.getUpdatedAt(), ""));
        long rowAffected;
        // The id is concatenated straight into the SQL, so a comment with id 42 produces "...
        // WHERE id = 42".
        String qry = "SELECT COUNT(*) from " +
                " " + TABLE_NAME + " " +
                "WHERE " + Id + " = " + comment.getId();
        Cursor cursor = db.rawQuery(qry, null);
        // COUNT(*) always returns exactly one row, so moveToFirst never leaves the cursor empty
        // here.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();


        // Update the existing row for this id, otherwise insert a new one
        if (count > 0) {
            // If several rows share the id, every one of them is updated and rowAffected counts them all.
            rowAffected = db.update(TABLE_NAME, content, Id + " = " + comment.getId(), null);
        } else {
            rowAffected = db.insert(TABLE_NAME, null, content);
        }


        return rowAffected > 0;
    }

    /**
     * Matches user_id exactly; a user with no stored comments gets an empty list, never null.
     */
    public List<Comment> getComments(int user_id) {
        List<Comment> arrayListComments = new ArrayList<>();
        String qry;
        qry = "SELECT * FROM " + TABLE_NAME + " WHERE " + UserId + " = " + user_id;

        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Comment comment = new Comment();
                comment.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                comment.setId(c.getInt(c.getColumnIndex(Id)));
                comment.setStoreId(c.getInt(c.getColumnIndex(StoreId)));
                comment.setSurveyId(c.getInt(c.getColumnIndex(SurveyId)));
                comment.setUserId(c.getInt(c.getColumnIndex(UserId)));
                comment.setComment(c.getString(c.getColumnIndex(Comments)));
                comment.setCommentPrivacy(c.getString(c.getColumnIndex(CommentPrivacy)));
                comment.setCommentedAt(c.getString(c.getColumnIndex(CommentedAt)));
                comment.setSelfie(c.getString(c.getColumnIndex(Selfie)));
                comment.setSelfiePrivacy(c.getString(c.getColumnIndex(SelfiePrivacy)));

                arrayListComments.add(comment);
            } while (c.moveToNext());
        }
        // Closed once all rows are mapped, since the Comment objects no longer need the cursor.
        c.close();

        return arrayListComments;
    }

    /**
     * Deletes every row; SQLite AUTOINCREMENT does not reuse old keys, so mobile_id keeps counting
     * up after a clear.
     */
    public void clearTable() {
        db.delete(TABLE_NAME, null, null);

    }
}
