package com.ixnorex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's one database file from each table class's own CREATE statement. The tables
 * are joined in SQL, so they must all live in this one file.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ixnorex.db";
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MerchantTable.create_users_table);
        db.execSQL(StoresTable.create_store_table);
        db.execSQL(SurveysTable.CreateSurveyQuery);
        db.execSQL(SurveyQuestionsTable.CreateSurveyQuestionsQuery);
        db.execSQL(SurveyAnswersTable.CreateSurveyAnswersQuery);
        db.execSQL(CustomerTable.create_customer_table);
        db.execSQL(CommentsTable.create_comments_table);
        db.execSQL(ComplaintTable.create_complaint_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
