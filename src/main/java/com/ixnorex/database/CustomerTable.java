/*
 * Stores customer records gathered for a survey at a store in a local SQLite table and reads them
 * back as Customers objects. The schema string is public and static so table creation can run it,
 * while each instance takes its open database from the DataBaseContext superclass when
 * constructed. insertCustomer acts as an upsert keyed on the id, survey and store triple. The
 * three readers return every row, the rows for one store and survey, or those rows narrowed
 * further by a window on created_at, and clearTable empties the table.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.Customers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerTable extends DataBaseContext {

    private static final String TABLE_NAME = "Customer";
    /**
     * Captured once in the constructor from the inherited database field; every method below works
     * through this handle.
     */
    private final SQLiteDatabase db;
    /**
     * Autoincrement primary key assigned by SQLite; insertCustomer never writes it, so updating an
     * existing customer leaves its mobile_id unchanged.
     */
    private static final String MobileId = "mobile_id";
    private static final String Id = "id";
    private static final String SurveyId = "survey_id";
    private static final String StoreId= "store_id";
    public static final String CustomerName = "customer_name";
    public static final String CustomerMobile = "customer_mobile";
    public static final String CustomerDob = "customer_dob";
    public static final String CustomerWed = "customer_wedAnniv";
    public static final String CustomerAddr = "customer_addr";
    public static final String CustomerEmail = "customer_email";
    public static final String CustomerComment = "customer_comment";
    public static final String CustomerGender = "customer_gender";
    private static final String CreatedAt = "created_at";
    private static final String UpdatedAt = "updated_at";

    public CustomerTable(Context context) {
        super(context);
        db = database;
    }

    /**
     * mobile_id is the only key: nothing in the schema makes (id, survey_id, store_id) unique, so
     * keeping one row per triple depends on insertCustomer checking for a match before it inserts.
     */
    public static String create_customer_table = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+
            "("+MobileId+" Integer PRIMARY KEY AUTOINCREMENT, "+
            Id+" Integer , "+
            SurveyId+" Integer , "+
            StoreId+" Integer , "+
            CustomerName+" Integer , "+
            CustomerMobile+" Text  , "+
            CustomerDob+" Text  , "+
            CustomerWed+" Text  , "+
            CustomerAddr+" Text  , "+
            CustomerEmail+" Text  , "+
            CustomerComment+" Text  , "+
            CustomerGender+" Text  , "+
            CreatedAt+" Text  , "+
            UpdatedAt+" Text "+
            ");";

    /**
     * Returns true when a row was updated or a new row inserted. db.update returns the number of
     * rows changed and db.insert returns the new rowid or -1 on failure, so rowAffected > 0 covers
     * both paths: one matching row gives 1 and true, a failed insert gives -1 and false.
     */
    public boolean insertCustomer(Customers customers){
        boolean successful = false;
        long rowAffected;
        ContentValues values = new ContentValues();
        values.put(Id, Utilities.isNullCheck(customers.getId()));
        values.put(CustomerName,Utilities.isNullCheck(customers.getCustomerName(),""));
        values.put(CustomerMobile,Utilities.isNullCheck(customers.getCustomerMobile(),""));
        values.put(CustomerDob, Utilities.isNullCheck(customers.getCustomerDob(),""));
        values.put(CustomerWed, Utilities.isNullCheck(customers.getCustomerWed(),""));
        values.put(CustomerAddr, Utilities.isNullCheck(customers.getCustomerAddr(),""));
        values.put(CustomerEmail, Utilities.isNullCheck(customers.getCustomerEmail(),""));
        values.put(CustomerComment, Utilities.isNullCheck(customers.getCustomerComment(),""));
        values.put(CustomerGender, Utilities.isNullCheck(customers.getCustomerGender(),""));
        values.put(SurveyId, Utilities.isNullCheck(customers.getSurveyId(),""));
        values.put(StoreId, Utilities.isNullCheck(customers.getStoreId(),""));
        values.put(CreatedAt, Utilities.isNullCheck(customers.getCreatedAt(),""));
        values.put(UpdatedAt, Utilities.isNullCheck(customers.getUpdatedAt(),""));

        // The id is written into the SQL text while the survey and store ids are bound. Bound
        // arguments are text, but survey_id and store_id have Integer affinity, so SQLite converts
        // numeric text such as "12" before comparing and it matches a stored 12.
        String qry = "SELECT COUNT(*) from  Customer WHERE "+Id+" = "+customers.getId()+" and "+SurveyId+" = ?"+
                " and "+StoreId+" = ?";
        Cursor cursor = db.rawQuery(qry,new String[]{String.valueOf(customers.getSurveyId()), String.valueOf(customers.getStoreId())});
        // COUNT(*) yields exactly one row even when nothing matches (value 0), so the cursor needs
        // no emptiness check before reading column 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        if (count > 0){
            // Every row matching the triple gets the same values, so duplicates left by earlier
            // inserts would all be overwritten together.
            rowAffected = db.update(TABLE_NAME, values, Id +" = ? and "+SurveyId+" = ? and "+StoreId+" = ?",
                    new String[]{String.valueOf(customers.getId()), String.valueOf(customers.getSurveyId()), String.valueOf(customers.getStoreId())});
        }
        else{
            rowAffected = db.insert(TABLE_NAME, null, values);
        }

        if(rowAffected > 0){
            successful = true;
        } else {
            successful = false;
        }
        return successful;
    }

    /**
     * Without an ORDER BY, SQLite gives no ordering guarantee. An empty table makes moveToFirst
     * return false, so an empty list comes back rather than null.
     */
    public List<Customers> getCustomerDetails(){
        List<Customers> customersList = new ArrayList<>();
        String qry = "SELECT * FROM Customer";
        Cursor c = db.rawQuery(qry,null);
        if (c.moveToFirst()){
            do{
                Customers customers = new Customers();
                // Columns are resolved by name on each row, so the column order SELECT * returns
                // does not matter.
                customers.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                customers.setId(c.getInt(c.getColumnIndex(Id)));
                customers.setSurveyId(c.getString(c.getColumnIndex(SurveyId)));
                customers.setStoreId(c.getString(c.getColumnIndex(StoreId)));
                customers.setCustomerName(c.getString(c.getColumnIndex(CustomerName)));
                customers.setCustomerMobile(c.getString(c.getColumnIndex(CustomerMobile)));
                customers.setCustomerAddr(c.getString(c.getColumnIndex(CustomerAddr)));
                customers.setCustomerEmail(c.getString(c.getColumnIndex(CustomerEmail)));
                customers.setCustomerComment(c.getString(c.getColumnIndex(CustomerComment)));
                customers.setCustomerGender(c.getString(c.getColumnIndex(CustomerGender)));
                customers.setCustomerWed(c.getString(c.getColumnIndex(CustomerWed)));
                customers.setCustomerDob(c.getString(c.getColumnIndex(CustomerDob)));
                customers.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
                customers.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
                customersList.add(customers);
            }while (c.moveToNext());
        }
        c.close();

        return customersList;
    }

    /**
     * The store id comes first and the survey id second, the reverse of the bind order in
     * insertCustomer. A null argument goes through String.valueOf(Object) and binds the text
     * "null", which matches no numeric id, so the list is empty.
     */
    public List<Customers> getCustomers(String store_id, String surveyId){
        List<Customers> customersList = new ArrayList<>();
        String qry = "SELECT * FROM Customer WHERE "+StoreId+" = ? AND "+SurveyId+" = ?";
        Cursor c = db.rawQuery(qry,new String[]{String.valueOf(store_id), String.valueOf(surveyId)});
        if (c.moveToFirst()){
            do{
                Customers customers = new Customers();
                customers.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                customers.setId(c.getInt(c.getColumnIndex(Id)));
                customers.setSurveyId(c.getString(c.getColumnIndex(SurveyId)));
                customers.setStoreId(c.getString(c.getColumnIndex(StoreId)));
                customers.setCustomerName(c.getString(c.getColumnIndex(CustomerName)));
                customers.setCustomerMobile(c.getString(c.getColumnIndex(CustomerMobile)));
                customers.setCustomerAddr(c.getString(c.getColumnIndex(CustomerAddr)));
                customers.setCustomerEmail(c.getString(c.getColumnIndex(CustomerEmail)));
                customers.setCustomerComment(c.getString(c.getColumnIndex(CustomerComment)));
                customers.setCustomerGender(c.getString(c.getColumnIndex(CustomerGender)));
                customers.setCustomerWed(c.getString(c.getColumnIndex(CustomerWed)));
                customers.setCustomerDob(c.getString(c.getColumnIndex(CustomerDob)));
                customers.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
                customers.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
                customersList.add(customers);
            }while (c.moveToNext());
        }
        c.close();

        return customersList;
    }

    /**
     * date_range.get(0) chooses the window. An empty list throws IndexOutOfBoundsException and a
     * null label throws NullPointerException in the switch. A label matching no case adds no
     * clause and returns every row for the store and survey. Worked example: on day 10, "Last 1
     * week" binds "-6 days", giving day 4 through day 10 inclusive, seven days; "Last 1 month"
     * covers thirty days the same way.
     */
    public List<Customers> getCustomers(String store_id, String surveyId, List<String> date_range){
        List<Customers> customersList = new ArrayList<>();

        String qry = "SELECT * FROM Customer WHERE "+StoreId+" = ? AND "+SurveyId+" = ?";
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(store_id), String.valueOf(surveyId)));
        // Each label keeps the rows created from its first day (the bound modifier) to today, local
        // time; Date Range takes its first and last day (yyyy-MM-dd) from date_range's next entries.
        String since = " and date("+ CreatedAt +") BETWEEN date('now', 'localtime', ?) AND date('now', 'localtime')";
        // Labels are compared with String.equals, so they must match case and spacing exactly.
        // date(created_at) only works for values SQLite can parse: a created_at stored as "" makes
        // date() NULL, and BETWEEN then never matches that row under any window.
        switch (date_range.get(0)) {
            case "Today":
                qry = qry+since;
                args.add("start of day");
                break;
            case "Last 1 week":
                qry = qry+since;
                args.add("-6 days");
                break;
            case "Last 1 month":
                qry = qry+since;
                args.add("-29 days");
                break;
            case "Month to date":
                qry = qry+since;
                args.add("start of month");
                break;
            case "Year to date":
                qry = qry+since;
                args.add("start of year");
                break;
            case "Date Range":
                qry = qry+" and date("+ CreatedAt +") BETWEEN date(?) AND date(?)";
                // subList(1, 3) takes entries 1 and 2 as the start and end days, so the list needs
                // at least three entries or an IndexOutOfBoundsException is thrown. A bound that
                // date() cannot parse becomes NULL and no row matches.
                args.addAll(date_range.subList(1, 3));
                break;
            default:

        }

        // The number of ? placeholders must equal args.size(): two for store and survey, plus one
        // for a relative window or two for Date Range.
        Cursor c = db.rawQuery(qry,args.toArray(new String[0]));
        if (c.moveToFirst()){
            do{
                Customers customers = new Customers();
                customers.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                customers.setId(c.getInt(c.getColumnIndex(Id)));
                customers.setSurveyId(c.getString(c.getColumnIndex(SurveyId)));
                customers.setStoreId(c.getString(c.getColumnIndex(StoreId)));
                customers.setCustomerName(c.getString(c.getColumnIndex(CustomerName)));
                customers.setCustomerMobile(c.getString(c.getColumnIndex(CustomerMobile)));
                customers.setCustomerAddr(c.getString(c.getColumnIndex(CustomerAddr)));
                customers.setCustomerEmail(c.getString(c.getColumnIndex(CustomerEmail)));
                customers.setCustomerComment(c.getString(c.getColumnIndex(CustomerComment)));
                customers.setCustomerGender(c.getString(c.getColumnIndex(CustomerGender)));
                customers.setCustomerWed(c.getString(c.getColumnIndex(CustomerWed)));
                customers.setCustomerDob(c.getString(c.getColumnIndex(CustomerDob)));
                customers.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
                customers.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
                customersList.add(customers);
            }while (c.moveToNext());
        }
        c.close();

        return customersList;
    }

    /**
     * Deleting every row does not reset the AUTOINCREMENT counter, so new rows keep taking
     * mobile_id values above those already used.
     */
    public void clearTable(){
        db.delete(TABLE_NAME,null,null);
    }
}
