/*
 * Keeps the merchant's user record in a local SQLite users table and maps its rows to Merchant
 * objects. The schema string is public and static for table creation. Each instance takes the open
 * database from DataBaseContext and keeps the Context so that login handling can also reset the
 * surveys table. Writes take several forms: an upsert by user_id, a full replace after login that
 * first empties both users and surveys, and partial updates matched by mobile or user_id. Readers
 * look up a user by email-or-username or by user_id, or list every row.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.Merchant;

import java.util.ArrayList;
import java.util.List;

public class MerchantTable extends DataBaseContext {

    private final SQLiteDatabase db;
    /**
     * Used only to build a SurveysTable when insertUserDetailsAfterLogin clears surveys.
     */
    Context context;

    /**
     * Autoincrement primary key. user_id has no uniqueness constraint, so methods matching on it
     * may touch several rows.
     */
    public static final String MobileId = "mobile_id";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    public static final String NAME = "name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String OTP = "otp";
    public static final String SALT = "salt";
    public static final String ACTIVE_STORES = "active_store";
    public static final String STORES = "stores";
    public static final String ROLE = "role";
    public static final String GENDER = "gender";
    public static final String DESIGNATION = "designation";
    public static final String DOB = "dob";
    public static final String CITY = "city";
    public static final String LOCATION_STATE = "location_state";
    public static final String COUNTRY = "country";
    public static final String USER_STATUS = "user_status";
    public static final String IS_LOGIN = "is_login";
    public static final String PROFILE_PIC = "profile_pic";
    public static final String PROFILE_PIC_COVER = "profile_pic_cover";
    public static final String USER_PROFILE_STATUS = "user_profile_status";
    public static final String PINCODE = "pin_code";

    public static String create_users_table = "CREATE TABLE IF NOT EXISTS users(" +
            MobileId + " Integer PRIMARY KEY AUTOINCREMENT, " + USER_ID + " Integer, " +
            USER_NAME + " Text, " + PASSWORD + " Text, " + NAME + " Text, " + DISPLAY_NAME + " Text, " +
            MOBILE + " Text, " + EMAIL + " Text, " + OTP + " Text, " + SALT + " Text, " +
            ACTIVE_STORES + " Text, " + STORES + " Text, " + ROLE + " Text, " + GENDER + " Text, " +
            DESIGNATION + " Text, " + DOB + " Text, " + CITY + " Text, " + LOCATION_STATE + " Text, " +
            COUNTRY + " Text, " + USER_STATUS + " Text, " + IS_LOGIN + " Text, " + PROFILE_PIC + " Text, " +
            PROFILE_PIC_COVER + " Text, " + USER_PROFILE_STATUS + " Text, " + PINCODE + " Text);";

    public MerchantTable(Context context) {
        super(context);
        db = database;
        this.context = context;
    }

    /**
     * Upsert keyed on user_id, returning true when a row was updated (count above 0) or inserted
     * (rowid above 0; -1 means failure). Columns not put here, such as display_name, stores and
     * active_store, keep their values on update and are NULL on insert.
     */
    public boolean createMerchant(Merchant merchant){
        boolean successful = false;
        long rowAffected;
        ContentValues values = new ContentValues();
        values.put(USER_ID, Utilities.isNullCheck(merchant.getUser_id()));
        values.put(ROLE, Utilities.isNullCheck(merchant.getRole(),""));
        values.put(NAME, Utilities.isNullCheck(merchant.getName(),""));
        values.put(EMAIL, Utilities.isNullCheck(merchant.getEmail(),""));
        values.put(MOBILE, Utilities.isNullCheck(merchant.getMobile(),""));
        values.put(GENDER, Utilities.isNullCheck(merchant.getGender(),""));
        values.put(DOB, Utilities.isNullCheck(merchant.getDob(),""));
        values.put(CITY, Utilities.isNullCheck(merchant.getCity(),""));
        values.put(COUNTRY, Utilities.isNullCheck(merchant.getCountry(),""));
        values.put(PASSWORD, Utilities.isNullCheck(merchant.getPassword(),""));
        values.put(OTP, Utilities.isNullCheck(merchant.getOtp(),""));
        values.put(PROFILE_PIC, Utilities.isNullCheck(merchant.getProfile_pic(),""));

        // COUNT(*) always yields one row, so the unchecked moveToFirst and getInt(0) read 0 when
        // no user matches.
        String qry = "SELECT COUNT(*) from  users WHERE "+ MerchantTable.USER_ID+" = "+merchant.getUser_id();
        Cursor cursor = db.rawQuery(qry,null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        if (count > 0){
            // Updates every row with this user_id, and the result is the number of rows changed.
            rowAffected = db.update("users", values, USER_ID +" = " + merchant.getUser_id(), null);
        }
        else{
            rowAffected = db.insert("users", null, values);
        }

        if(rowAffected > 0){
            successful = true;
        } else {
            successful = false;
        }
        return successful;
    }

    /**
     * Only updates: rows are matched by the mobile column, and when none match the update changes
     * nothing and the method returns silently. It also overwrites user_id on the matched rows. A
     * null mobile binds the text "null" through String.valueOf(Object).
     */
    public void insertOTPScreenDetails(Merchant merchant,String mobile) {

        ContentValues values = new ContentValues();
        values.put(USER_ID, Utilities.isNullCheck(merchant.getUser_id()));
        values.put(CITY, Utilities.isNullCheck(merchant.getCity(),""));
        values.put(LOCATION_STATE, Utilities.isNullCheck(merchant.getLocation_state(),""));
        values.put(GENDER, Utilities.isNullCheck(merchant.getGender(),""));
        db.update("users", values, MOBILE + " = ?", new String[]{String.valueOf(mobile)});
    }

    /**
     * Order matters: users and then surveys are emptied before the insert, so users holds exactly
     * one row afterwards when the insert succeeds, and survey data from an earlier login does not
     * carry over. Missing strings are stored as a single space here, not the empty string used by
     * the other writers.
     */
    public void insertUserDetailsAfterLogin(Merchant merchant, String email) {

        clearUserTable();

        SurveysTable surveysTable = new SurveysTable(context);
        surveysTable.clearTable();
        ContentValues values = new ContentValues();
        values.put(USER_ID, merchant.getUser_id() != 0 ? merchant.getUser_id() : 0);
        values.put(NAME, merchant.getName() != null ? merchant.getName() : " ");
        values.put(DISPLAY_NAME, merchant.getName() != null ? merchant.getName() : " ");
        values.put(EMAIL, merchant.getEmail() != null ? merchant.getEmail() : " ");
        values.put(STORES, merchant.getStores() != null ? merchant.getStores() : " ");
        values.put(ROLE, merchant.getRole() != null ? merchant.getRole() : " ");
        values.put(PASSWORD, merchant.getPassword() != null ? merchant.getPassword() : " ");
        values.put(MOBILE, merchant.getMobile() != null ? merchant.getMobile() : " ");
        values.put(GENDER, merchant.getGender() != null ? merchant.getGender() : " ");
        values.put(DOB, String.valueOf(merchant.getDob() != null ? merchant.getDob() : " "));
        values.put(CITY, merchant.getCity() != null ? merchant.getCity() : " ");
        values.put(ACTIVE_STORES, merchant.getActive_store() != null ? merchant.getActive_store() : " ");

        // The insert result is ignored, so if it fails the users table stays empty.
        db.insert("users", null, values);
    }

    /**
     * Has the same effect as clearTable, but runs through execSQL rather than the delete API.
     */
    private static final String DELETE_USERS =
            "DELETE FROM  " + "users";

    public void clearUserTable() {
        db.execSQL(DELETE_USERS);
    }

    /**
     * One value is bound to both placeholders, so a login identifier matches either the email or
     * the username column.
     */
    private static final String GET_USER_BY_EMAIL =
            "SELECT * FROM " + "users"
                    +"  WHERE "+ MerchantTable.EMAIL +" = ? "+" OR "+ MerchantTable.USER_NAME +" = ? ";

    /**
     * Reads only the first matching row. When nothing matches, it returns a new Merchant with
     * default fields rather than null, so callers must check its contents to detect a missing
     * user.
     */
    public Merchant getUserByEmail(String email) {
        Cursor cursor = db.rawQuery(GET_USER_BY_EMAIL,new String[]{email,email});
        Merchant merchantObj = new Merchant();
        if (cursor.moveToFirst()){
            merchantObj.setUser_id(cursor.getInt(cursor.getColumnIndex(USER_ID)));
            merchantObj.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
            merchantObj.setStores(cursor.getString(cursor.getColumnIndex(STORES)));
            merchantObj.setActive_store(cursor.getString(cursor.getColumnIndex(ACTIVE_STORES)));
            // Each nullable text column is read twice: a NULL becomes a single space, while role,
            // stores and active_store above are passed through and may be null.
            merchantObj.setName(cursor.getString(cursor.getColumnIndex(NAME)) == null ? " " : cursor.getString(cursor.getColumnIndex(NAME)));
            merchantObj.setDisplay_name(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)) == null ? " " : cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
            merchantObj.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)) == null ? " " : cursor.getString(cursor.getColumnIndex(EMAIL)));
            merchantObj.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)) == null ? " " : cursor.getString(cursor.getColumnIndex(PASSWORD)));
            merchantObj.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)) == null ? " " : cursor.getString(cursor.getColumnIndex(MOBILE)));
            merchantObj.setGender(cursor.getString(cursor.getColumnIndex(GENDER)) == null ? " " : cursor.getString(cursor.getColumnIndex(GENDER)));
            merchantObj.setDob(cursor.getString(cursor.getColumnIndex(DOB)) == null ? " " : cursor.getString(cursor.getColumnIndex(DOB)));
            merchantObj.setCity(cursor.getString(cursor.getColumnIndex(CITY)) == null ? " " : cursor.getString(cursor.getColumnIndex(CITY)));
            merchantObj.setProfile_pic(cursor.getString(cursor.getColumnIndex(PROFILE_PIC)) == null ? " " : cursor.getString(cursor.getColumnIndex(PROFILE_PIC)));
        }
        cursor.close();
        return merchantObj;
    }

    private static final String GET_USER_BY_ID =
            "SELECT * FROM " + "users"
                    +" WHERE "+ MerchantTable.USER_ID +"=? ";

    /**
     * The id is bound as text, for example 42 as "42". user_id has Integer affinity, so SQLite
     * converts the text and it matches the stored 42. The mapping and the not-found result are the
     * same as in getUserByEmail.
     */
    public Merchant getUserById(int Id) {
        Cursor cursor = db.rawQuery(GET_USER_BY_ID,new String[]{Id+""});
        Merchant merchantObj = new Merchant();
        if (cursor.moveToFirst()){
            merchantObj.setUser_id(cursor.getInt(cursor.getColumnIndex(USER_ID)));
            merchantObj.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
            merchantObj.setStores(cursor.getString(cursor.getColumnIndex(STORES)));
            merchantObj.setActive_store(cursor.getString(cursor.getColumnIndex(ACTIVE_STORES)));
            merchantObj.setName(cursor.getString(cursor.getColumnIndex(NAME)) == null ? " " : cursor.getString(cursor.getColumnIndex(NAME)));
            merchantObj.setDisplay_name(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)) == null ? " " : cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
            merchantObj.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)) == null ? " " :cursor.getString(cursor.getColumnIndex(EMAIL)));
            merchantObj.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)) == null ? " " : cursor.getString(cursor.getColumnIndex(PASSWORD)));
            merchantObj.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)) == null ? " " : cursor.getString(cursor.getColumnIndex(MOBILE)));
            merchantObj.setGender(cursor.getString(cursor.getColumnIndex(GENDER)) == null ? " " : cursor.getString(cursor.getColumnIndex(GENDER)));
            merchantObj.setDob(cursor.getString(cursor.getColumnIndex(DOB)) == null ? " " : cursor.getString(cursor.getColumnIndex(DOB)));
            merchantObj.setCity(cursor.getString(cursor.getColumnIndex(CITY)) == null ? " " : cursor.getString(cursor.getColumnIndex(CITY)));
            merchantObj.setProfile_pic(cursor.getString(cursor.getColumnIndex(PROFILE_PIC)) == null ? " " : cursor.getString(cursor.getColumnIndex(PROFILE_PIC)));
        }
        cursor.close();
        return merchantObj;
    }

    private static final String GET_ALL_USERS =
            "SELECT * FROM " + "users";

    /**
     * Unlike the single-user readers, it sets mobile_id and keeps NULL columns as null rather than
     * turning them into a space. An empty table gives an empty list.
     */
    public List<Merchant> getUser() {
        List<Merchant> merchantList = new ArrayList<>();
        Cursor cursor = db.rawQuery(GET_ALL_USERS,null);
        if (cursor.moveToFirst()){
            do {
                Merchant merchantObj = new Merchant();
                merchantObj.setMobile_id(cursor.getInt(cursor.getColumnIndex(MobileId)));
                merchantObj.setUser_id(cursor.getInt(cursor.getColumnIndex(USER_ID)));
                merchantObj.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
                merchantObj.setStores(cursor.getString(cursor.getColumnIndex(STORES)));
                merchantObj.setActive_store(cursor.getString(cursor.getColumnIndex(ACTIVE_STORES)));
                merchantObj.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                merchantObj.setDisplay_name(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
                merchantObj.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                merchantObj.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                merchantObj.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
                merchantObj.setDob(cursor.getString(cursor.getColumnIndex(DOB)));
                merchantObj.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                merchantObj.setProfile_pic(cursor.getString(cursor.getColumnIndex(PROFILE_PIC)));
                merchantObj.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                merchantList.add(merchantObj);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return merchantList;
    }

    /**
     * Every listed column is written on each call, so fields the Merchant lacks are replaced by
     * whatever Utilities.isNullCheck returns for them rather than kept. The id is spliced in as a
     * quoted literal such as '42', which Integer affinity converts to match the stored 42.
     */
    public void updateUserDetails(Merchant merchant, int id) {

        ContentValues values = new ContentValues();
        values.put(EMAIL, Utilities.isNullCheck(merchant.getEmail(),""));
        values.put(MOBILE, Utilities.isNullCheck(merchant.getMobile(),""));
        values.put(OTP, Utilities.isNullCheck(merchant.getOtp(),""));
        values.put(ACTIVE_STORES, Utilities.isNullCheck(merchant.getActive_store(),""));
        values.put(NAME, Utilities.isNullCheck(merchant.getName(),""));
        values.put(DISPLAY_NAME, Utilities.isNullCheck(merchant.getDisplay_name(),""));
        values.put(PASSWORD, Utilities.isNullCheck(merchant.getPassword(),""));
        values.put(DESIGNATION, Utilities.isNullCheck(merchant.getDesignation(),""));
        values.put(GENDER, Utilities.isNullCheck(merchant.getGender(),""));
        values.put(DOB, Utilities.isNullCheck(merchant.getDob(),""));
        values.put(CITY, Utilities.isNullCheck(merchant.getCity(),""));
        values.put(LOCATION_STATE, Utilities.isNullCheck(merchant.getLocation_state(),""));
        values.put(COUNTRY, Utilities.isNullCheck(merchant.getCountry(),""));
        values.put(PROFILE_PIC, Utilities.isNullCheck(merchant.getProfile_pic(),""));
        values.put(PROFILE_PIC_COVER, Utilities.isNullCheck(merchant.getProfile_pic_cover(),""));
        values.put(USER_PROFILE_STATUS, Utilities.isNullCheck(merchant.getUser_profile_status(),""));

        db.update("users", values, USER_ID +" = '"+id+"'", null);
    }

    @Override
    public void open() throws SQLException {
        super.open();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Writes only the columns the caller put in values, on every row whose user_id matches the id
     * bound as text.
     */
    public void updateByContentValues(ContentValues values,int idVal) {
        db.update("users", values, USER_ID+" = ? ", new String[]{idVal+""});
    }

    /**
     * Matches only the email column, unlike getUserByEmail, which also accepts a username.
     */
    public void deleteUserByEmail(String email) {
        db.delete("users", EMAIL + " = ?", new String[]{String.valueOf(email)});
    }

    /**
     * merchant_id must be a decimal integer string: Integer.valueOf throws NumberFormatException
     * otherwise, and by then the update has already run. user_id is rewritten with the same value
     * it is matched on, so only active_store actually changes.
     */
    public void activate_Store(String merchant_id, String store_name) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, merchant_id);
        values.put(ACTIVE_STORES, store_name);
        db.update("users", values, USER_ID+" = ?", new String[]{String.valueOf(merchant_id)});
        getUserById(Integer.valueOf(merchant_id));
    }

    /**
     * Same effect as clearUserTable, through the delete API; the AUTOINCREMENT counter is not
     * reset.
     */
    public void clearTable(){
        db.delete("users",null,null);
    }
}
