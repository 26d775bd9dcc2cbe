/*
 * Local SQLite cache of merchant complaints keyed by the server complaint_id, built on the
 * database handle inherited from DataBaseContext. insertComplaint upserts one Complaint at a time,
 * and the getComplaints family reads rows back into Complaint objects, optionally filtered by
 * merchant status, star and flag codes from Constants. storeList derives the distinct stores from
 * the same rows, and clearComplaints empties the table. Every reader copies only complaint_id, the
 * merchant fields, message, subject, customer and store names, created_at, star and flag, so other
 * fields stay unset on returned objects.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.custom.Constants;
import com.ixnorex.dataobjects.Complaint;
import com.ixnorex.dataobjects.Stores;

import java.util.ArrayList;
import java.util.List;

public class ComplaintTable extends DataBaseContext {

    private static final String TABLE_NAME = "complaints";
    private static final String MobileId = "mobile_id";
    private static final String complaint_id = "complaint_id";
    private static final String customer_id = "customer_id";
    private static final String customer_name = "customer_name";
    private static final String customer_status = "customer_status";
    private static final String store_id = "store_id";
    private static final String store_name = "store_name";
    private static final String store_location = "store_location";
    private static final String merchant_id = "merchant_id";
    private static final String merchant_status = "merchant_status";
    private static final String status_star = "status_star";
    private static final String status_flag = "status_flag";
    private static final String reminder_date = "reminder_date";
    private static final String resolved_date = "resolved_date";
    private static final String complaint_code = "complaint_code";
    private static final String custom_complaint_subject = "custom_complaint_subject";
    private static final String complaint_message = "complaint_message";
    private static final String contact_customer_with = "contact_customer_with";
    private static final String conversation_created_at = "conversation_created_at";
    private static final String created_at = "created_at";
    private static final String updated_at = "updated_at";

    /**
     * Ids are INTEGER columns while merchant_status, status_star and status_flag are TEXT; the
     * filters below compare those TEXT columns with bare numbers, which SQLite converts to text
     * first, so a stored status_star "1" matches "status_star = 1".
     */
    public static String create_complaint_table =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    MobileId + " Integer PRIMARY KEY AUTOINCREMENT, " +

                    complaint_id + " Integer , " +
                    customer_id + " Integer , " +
                    customer_name + " Text , " +
                    customer_status + " Text  , " +
                    store_id + " Integer , " +
                    store_name + " Text , " +
                    store_location + " Text , " +
                    merchant_id + " Integer , " +
                    merchant_status + " Text  , " +
                    status_star + " Text  , " +
                    status_flag + " Text  , " +
                    reminder_date + " Text  , " +
                    resolved_date + " Text  , " +
                    complaint_code + " Text  , " +
                    custom_complaint_subject + " Text  , " +
                    complaint_message + " Text  , " +
                    contact_customer_with + " Text  , " +
                    conversation_created_at + " Text  , " +
                    created_at + " Text  , " +
                    updated_at + " Text " +
                    ");";
    /**
     * Taken once from the inherited database field; all methods share this handle.
     */
    private final SQLiteDatabase db;

    public ComplaintTable(Context context) {
        super(context);
        db = this.database;

    }

    /**
     * Every field, ids included, is stored as a string with an empty-string fallback from
     * Utilities.isNullCheck; INTEGER affinity turns numeric text such as "17" into the integer 17
     * in the id columns.
     */
    public boolean insertComplaint(Complaint complaint) {
        ContentValues content = new ContentValues();
        content.put(complaint_id, Utilities.isNullCheck(complaint.getComplaint_id(), ""));
        content.put(customer_id, Utilities.isNullCheck(complaint.getCustomer_id(), ""));
        content.put(customer_name, Utilities.isNullCheck(complaint.getCustomer_name(), ""));
        content.put(customer_status, Utilities.isNullCheck(complaint.getCustomer_status(), ""));
        content.put(store_id, Utilities.isNullCheck(complaint.getStore_id(), ""));
        content.put(store_name, Utilities.isNullCheck(complaint.getStore_name(), ""));
        content.put(store_location, Utilities.isNullCheck(complaint.getStore_location(), ""));
        content.put(merchant_id, Utilities.isNullCheck(complaint.getMerchant_id(), ""));
        content.put(merchant_status, Utilities.isNullCheck(complaint.getMerchant_status(), ""));
        content.put(reminder_date, Utilities.isNullCheck(complaint.getReminder_date(), ""));
        content.put(resolved_date, Utilities.isNullCheck(complaint.getResolved_date(), ""));
        content.put(complaint_code, Utilities.isNullCheck(complaint.getComplaint_code(), ""));
        content.put(custom_complaint_subject, Utilities.isNullCheck(complaint.getCustom_complaint_subject(), ""));
        content.put(complaint_message, Utilities.isNullCheck(complaint.getComplaint_message(), ""));
        content.put(contact_customer_with, Utilities.isNullCheck(complaint.getContact_customer_with(), ""));
        content.put(conversation_created_at, Utilities.isNullCheck(complaint.getConversation_created_at(), ""));
        content.put(created_at, Utilities.isNullCheck(complaint.getCreated_at(), ""));
        content.put(updated_at, Utilities.isNullCheck(complaint.getUpdated_at(), ""));
        content.put(status_star, Utilities.isNullCheck(complaint.getStatus_star(), ""));
        content.put(status_flag, Utilities.isNullCheck(complaint.getStatus_flag(), ""));

        long rowAffected;
        // The same normalised id feeds both the lookup and the update's WHERE clause, so both
        // match the exact value that was written into the row.
        String complaintId = Utilities.isNullCheck(complaint.getComplaint_id(), "");
        String qry = "SELECT COUNT(*) from " +
                " " + TABLE_NAME + " " +
                "WHERE " + complaint_id + " = ?";
        // The id is bound as an argument here; against the column's INTEGER affinity a bound "17"
        // still matches a stored 17.
        Cursor cursor = db.rawQuery(qry, new String[]{complaintId});
        // COUNT(*) always yields one row, so reading column 0 after moveToFirst is always valid.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // Update the existing row for this complaint, otherwise insert a new one
        if (count > 0) {
            // If duplicates exist for this id, all of them are overwritten and rowAffected counts
            // each one.
            rowAffected = db.update(TABLE_NAME, content, complaint_id + " = ?", new String[]{complaintId});
        } else {
            // A new row gets a fresh mobile_id from AUTOINCREMENT; complaint_id is not declared
            // unique, so only the count check above keeps it single.
            rowAffected = db.insert(TABLE_NAME, null, content);
        }


        // True for a new row id or at least one updated row; false only when insert returns -1 or
        // update touches nothing.
        return rowAffected > 0;
    }

    /**
     * Reads every row with no filter and no ORDER BY, so the order is whatever SQLite returns; an
     * empty table gives an empty list.
     */
    public List<Complaint> getComplaints() {
        List<Complaint> arrayListComplaints = new ArrayList<>();
        String qry;
        qry = "SELECT * FROM " + TABLE_NAME;

        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Complaint complaint = new Complaint();
                complaint.setComplaint_id(c.getString(c.getColumnIndex(complaint_id)));
                complaint.setMerchant_id(c.getString(c.getColumnIndex(merchant_id)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setComplaint_message(c.getString(c.getColumnIndex(complaint_message)));
                complaint.setCustom_complaint_subject(c.getString(c.getColumnIndex(custom_complaint_subject)));
                complaint.setCustomer_name(c.getString(c.getColumnIndex(customer_name)));
                complaint.setStore_name(c.getString(c.getColumnIndex(store_name)));
                complaint.setCreated_at(c.getString(c.getColumnIndex(created_at)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setStatus_star(c.getString(c.getColumnIndex(status_star)));
                complaint.setStatus_flag(c.getString(c.getColumnIndex(status_flag)));

                arrayListComplaints.add(complaint);
            } while (c.moveToNext());
        }
        c.close();

        return arrayListComplaints;
    }

    /**
     * status_category is matched against merchant_status as text; for example Constants.Resolved
     * (4) selects rows whose merchant_status is "4". Unlike the other filters, no value here means
     * "all rows".
     */
    public List<Complaint> getComplaintsByStatus(int status_category) {
        List<Complaint> arrayListComplaints = new ArrayList<>();
        String qry;
        // status_category is an int, so the concatenated SQL can only contain digits and at most a
        // minus sign.
        qry = "SELECT * FROM " + TABLE_NAME + " WHERE " + merchant_status + " = " + status_category;

        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Complaint complaint = new Complaint();
                complaint.setComplaint_id(c.getString(c.getColumnIndex(complaint_id)));
                complaint.setMerchant_id(c.getString(c.getColumnIndex(merchant_id)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setComplaint_message(c.getString(c.getColumnIndex(complaint_message)));
                complaint.setCustom_complaint_subject(c.getString(c.getColumnIndex(custom_complaint_subject)));
                complaint.setCustomer_name(c.getString(c.getColumnIndex(customer_name)));
                complaint.setStore_name(c.getString(c.getColumnIndex(store_name)));
                complaint.setCreated_at(c.getString(c.getColumnIndex(created_at)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setStatus_star(c.getString(c.getColumnIndex(status_star)));
                complaint.setStatus_flag(c.getString(c.getColumnIndex(status_flag)));

                arrayListComplaints.add(complaint);
            } while (c.moveToNext());
        }
        c.close();

        return arrayListComplaints;
    }

    /**
     * Passing Constants.STATUS_STAR_INACTIVE (4) returns all rows; any other value, such as
     * STATUS_STAR (1), keeps only rows whose status_star equals it.
     */
    public List<Complaint> getComplaintsByFavourite(int favourite) {
        List<Complaint> arrayListComplaints = new ArrayList<>();
        String qry;
        if (favourite == Constants.STATUS_STAR_INACTIVE) {
            qry = "SELECT * FROM " + TABLE_NAME;
        } else {
            qry = "SELECT * FROM " + TABLE_NAME + " WHERE " + status_star + " = " + favourite;
        }

        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Complaint complaint = new Complaint();
                complaint.setComplaint_id(c.getString(c.getColumnIndex(complaint_id)));
                complaint.setMerchant_id(c.getString(c.getColumnIndex(merchant_id)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setComplaint_message(c.getString(c.getColumnIndex(complaint_message)));
                complaint.setCustom_complaint_subject(c.getString(c.getColumnIndex(custom_complaint_subject)));
                complaint.setCustomer_name(c.getString(c.getColumnIndex(customer_name)));
                complaint.setStore_name(c.getString(c.getColumnIndex(store_name)));
                complaint.setCreated_at(c.getString(c.getColumnIndex(created_at)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setStatus_star(c.getString(c.getColumnIndex(status_star)));
                complaint.setStatus_flag(c.getString(c.getColumnIndex(status_flag)));

                arrayListComplaints.add(complaint);
            } while (c.moveToNext());
        }
        c.close();

        return arrayListComplaints;
    }

    /**
     * Mirrors getComplaintsByFavourite for flags: STATUS_FLAG_INACTIVE (5) returns every row,
     * while 2 or 3 keeps only rows with that status_flag.
     */
    public List<Complaint> getComplaintsByFlag(int flag) {
        List<Complaint> arrayListComplaints = new ArrayList<>();
        String qry;
        if (flag == Constants.STATUS_FLAG_INACTIVE) {
            qry = "SELECT * FROM " + TABLE_NAME;
        } else {
            qry = "SELECT * FROM " + TABLE_NAME + " WHERE " + status_flag + " = " + flag;

        }
        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Complaint complaint = new Complaint();
                complaint.setComplaint_id(c.getString(c.getColumnIndex(complaint_id)));
                complaint.setMerchant_id(c.getString(c.getColumnIndex(merchant_id)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setComplaint_message(c.getString(c.getColumnIndex(complaint_message)));
                complaint.setCustom_complaint_subject(c.getString(c.getColumnIndex(custom_complaint_subject)));
                complaint.setCustomer_name(c.getString(c.getColumnIndex(customer_name)));
                complaint.setStore_name(c.getString(c.getColumnIndex(store_name)));
                complaint.setCreated_at(c.getString(c.getColumnIndex(created_at)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setStatus_star(c.getString(c.getColumnIndex(status_star)));
                complaint.setStatus_flag(c.getString(c.getColumnIndex(status_flag)));

                arrayListComplaints.add(complaint);
            } while (c.moveToNext());
        }
        c.close();

        return arrayListComplaints;
    }


    /**
     * Combines the three filters with AND; status_category 100, STATUS_STAR_INACTIVE and
     * STATUS_FLAG_INACTIVE each switch their own filter off, and all three together select the
     * whole table.
     */
    public List<Complaint> getComplaints(int status_category, int favourite, int flagStatus) {
        List<Complaint> arrayListComplaints = new ArrayList<>();
        String qry;
        qry = "SELECT * FROM " + TABLE_NAME + " WHERE ";

        // The all-off case has to be caught up front, because otherwise the query would end in a
        // bare "WHERE " and fail to parse.
        if (status_category == 100 && favourite == Constants.STATUS_STAR_INACTIVE && flagStatus == Constants.STATUS_FLAG_INACTIVE) {
            qry = "SELECT * FROM " + TABLE_NAME;
        } else {

            if (status_category != 100) {
                // The status and star clauses end in "and " because a later clause may follow; the
                // flag clause always comes last and adds none.
                qry += merchant_status + " = " + status_category + " and ";
            }

            if (favourite != Constants.STATUS_STAR_INACTIVE) {
                qry += status_star + " = " + favourite + " and ";
            }

            if (flagStatus != Constants.STATUS_FLAG_INACTIVE) {
                qry += status_flag + " = " + flagStatus;
            }

            // Drop the trailing "and " left by the last applied filter
            if (qry.substring(qry.length() - 4, qry.length()).equals("and ")) {
                qry = qry.substring(0, qry.length() - 4);
            }
        }
        // Each of the five readers maps rows with the same block of setter calls, so a newly read
        // column has to be added to all of them.
        Cursor c = db.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                Complaint complaint = new Complaint();
                complaint.setComplaint_id(c.getString(c.getColumnIndex(complaint_id)));
                complaint.setMerchant_id(c.getString(c.getColumnIndex(merchant_id)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setComplaint_message(c.getString(c.getColumnIndex(complaint_message)));
                complaint.setCustom_complaint_subject(c.getString(c.getColumnIndex(custom_complaint_subject)));
                complaint.setCustomer_name(c.getString(c.getColumnIndex(customer_name)));
                complaint.setStore_name(c.getString(c.getColumnIndex(store_name)));
                complaint.setCreated_at(c.getString(c.getColumnIndex(created_at)));
                complaint.setMerchant_status(c.getString(c.getColumnIndex(merchant_status)));
                complaint.setStatus_star(c.getString(c.getColumnIndex(status_star)));
                complaint.setStatus_flag(c.getString(c.getColumnIndex(status_flag)));

                arrayListComplaints.add(complaint);
            } while (c.moveToNext());
        }
        c.close();

        return arrayListComplaints;
    }

    /**
     * Builds the store list from the complaints themselves: GROUP BY store_id yields one row per
     * distinct store, and SQLite fills that row's name and location from one of the store's
     * complaints.
     */
    public List<Stores> storeList() {

        List<Stores> list = new ArrayList<>();
        String qry = "SELECT * FROM " + TABLE_NAME + " GROUP BY " + " " + store_id;
        // i is the insert position, shifted by one when the combined entry takes index 0.
        int i = 0;

        Cursor c = db.rawQuery(qry, null);
        // With more than one store, an "all stores" entry goes first
        if (c.getCount() > 0) {

            // A single store is listed on its own; with 3 distinct stores the list has 4 entries,
            // the store id 0 entry first and the real stores at indexes 1 to 3.
            if (c.getCount() == 1) {
                i = 0;
            } else {
                Stores defaultStore = new Stores();
                defaultStore.setStoreId(0);
                defaultStore.setStoreName("All Strores");
                defaultStore.setStoreLocation("-");
                list.add(i, defaultStore);
                i = 1;

            }
        }

        // With no complaints, both the count check and moveToFirst fail and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                Stores store = new Stores();
                store.setStoreId(c.getInt(c.getColumnIndex(store_id)));
                store.setStoreName(c.getString(c.getColumnIndex(store_name)));
                store.setStoreLocation(c.getString(c.getColumnIndex(store_location)));
                // Because i always equals the current list size, add(i, store) appends and keeps
                // the cursor's order.
                list.add(i, store);
                i++;

            } while (c.moveToNext());
        }
        // The cursor is closed only after both the count checks and the row loop, since both read
        // from it.
        c.close();
        return list;
    }

    /**
     * Removes every cached complaint, so storeList and every getComplaints variant return empty
     * lists until insertComplaint runs again.
     */
    public void clearComplaints() {
        db.delete(TABLE_NAME, null, null);

    }
}
