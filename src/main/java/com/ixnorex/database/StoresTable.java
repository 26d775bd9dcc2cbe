/*
 * Keeps a local SQLite copy of stores in the stores table, whose shape is given by
 * create_store_table; that table must exist before any method here runs. Each instance takes the
 * database handle from DataBaseContext once, at construction, and uses it for every call.
 * insertStore writes a Stores object, updating rows that share its store_id or else inserting a
 * new row. getStores, getStoresByMerchantId and getStore read rows back into Stores objects, and
 * clearStores empties the table. mobile_id is filled in by SQLite and is never used to match rows.
 */
package com.ixnorex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.Helper.Utilities;
import com.ixnorex.dataobjects.Stores;

import java.util.ArrayList;
import java.util.List;

public class StoresTable extends DataBaseContext {

    private static final String TABLE_NAME = "stores";
    /**
     * Column names used both in the schema and in the ContentValues and cursor lookups; the raw
     * queries in insertStore and getStoresByMerchantId spell store_id and merchant_id out
     * literally, so renaming a value here does not change those two queries.
     */
    private static final String MobileId = "mobile_id";
    private static final String Id = "id";
    private static final String MerchantId = "merchant_id";
    private static final String StoreId = "store_id";
    private static final String StoreName = "store_name";
    private static final String StoreLocation = "store_location";
    private static final String StoreIndustry = "store_industry";
    private static final String StoreCategory = "store_category";
    private static final String IsActiveStore = "is_active_store";
    private static final String CreatedAt = "created_at";
    private static final String UpdatedAt = "updated_at";

    /**
     * No column has a UNIQUE constraint, so the schema lets several rows share a store_id; within
     * this class, insertStore's count-then-write is the only thing that avoids adding a second row
     * for a store.
     */
    public static String create_store_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +"(" +
            ""+MobileId +" Integer"+" PRIMARY KEY AUTOINCREMENT, " +
            ""+Id+" Integer , " +
            ""+MerchantId+" Integer , " +
            ""+StoreId+" Integer , " +
            ""+StoreName+" Text  , " +
            ""+StoreLocation+" Text  , " +
            ""+StoreIndustry+" Text  , " +
            ""+StoreCategory+" Text  , " +
            ""+IsActiveStore+" Integer  , " +
            ""+CreatedAt+" Text  , " +
            ""+UpdatedAt+" Text " +
            ");";

    /**
     * Handle copied from the inherited database field when the constructor runs; every method in
     * this class goes through it.
     */
    private final SQLiteDatabase db;
    public StoresTable(Context context) {
        super(context);
        this.db = database;
    }

    // save store
    public boolean insertStore(Stores s) {
        // mobile_id is left out, so SQLite assigns it on insert and an update never changes it;
        // text fields are passed to Utilities.isNullCheck with an empty string as the second
        // argument.
        ContentValues initValues = new ContentValues();
        initValues.put(Id, Utilities.isNullCheck(s.getId()));
        initValues.put(MerchantId, Utilities.isNullCheck(s.getMerchantId()));
        initValues.put(StoreId, Utilities.isNullCheck(s.getStoreId()));
        initValues.put(StoreName, Utilities.isNullCheck(s.getStoreName(), ""));
        initValues.put(StoreIndustry, Utilities.isNullCheck(s.getStoreIndustry(), ""));
        initValues.put(StoreLocation, Utilities.isNullCheck(s.getStoreLocation(), ""));
        initValues.put(StoreCategory, Utilities.isNullCheck(s.getStoreCategory(), ""));
        initValues.put(IsActiveStore, Utilities.isNullCheck(s.getIsActiveStore()));
        initValues.put(CreatedAt, Utilities.isNullCheck(s.getCreatedAt(), ""));
        initValues.put(UpdatedAt, Utilities.isNullCheck(s.getUpdatedAt(), ""));

        long rowAffected = 0;
        // The store id is appended to the SQL as text and the count decides the branch: a count
        // above zero leads to an update, and zero leads to an insert.
        String qry = "SELECT COUNT(*) from  stores WHERE store_id = " + s.getStoreId();
        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            // update rewrites every row with this store_id and returns how many rows it changed,
            // for example 1 when the store is stored once.
            rowAffected = db.update(TABLE_NAME, initValues, StoreId + " = ?", new String[]{String.valueOf(s.getStoreId())});
        } else {
            // insert returns the new row id, or -1 on failure, so the single rowAffected > 0 test
            // covers both branches; a new store given row id 12 returns true, and a failed insert
            // returns false.
            rowAffected = db.insert(TABLE_NAME, null, initValues);
        }
        return rowAffected > 0;
    }

    // get all stores
    public List<Stores> getStores()
    {
        List<Stores> stores = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list comes
        // back.
        if (c.moveToFirst()) {
            do {
                Stores s = new Stores();
                // Columns are looked up by name for each row, so their order in the schema does
                // not matter here.
                s.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                s.setId(c.getInt(c.getColumnIndex(Id)));
                s.setMerchantId(c.getInt(c.getColumnIndex(MerchantId)));
                s.setStoreId(c.getInt(c.getColumnIndex(StoreId)));
                s.setStoreName(c.getString(c.getColumnIndex(StoreName)));
                s.setStoreLocation(c.getString(c.getColumnIndex(StoreLocation)));
                s.setStoreIndustry(c.getString(c.getColumnIndex(StoreIndustry)));
                s.setStoreCategory(c.getString(c.getColumnIndex(StoreCategory)));
                s.setIsActiveStore(c.getInt(c.getColumnIndex(IsActiveStore)));
                s.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
                s.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
                stores.add(s);
            } while (c.moveToNext());
        }
        c.close();
        return stores;
    }

    // get specific merchant stores
    public List<Stores> getStoresByMerchantId(int merchant_id)
    {
        List<Stores> stores = new ArrayList<>();
        // The int merchant id is appended unquoted to the SQL; when no row has that merchant_id
        // the cursor is empty and the result is an empty list.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE merchant_id = " +merchant_id, null);
        if (c.moveToFirst()) {
            do {
                Stores s  = new Stores();
                s.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
                s.setId(c.getInt(c.getColumnIndex(Id)));
                s.setMerchantId(c.getInt(c.getColumnIndex(MerchantId)));
                s.setStoreId(c.getInt(c.getColumnIndex(StoreId)));
                s.setStoreName(c.getString(c.getColumnIndex(StoreName)));
                s.setStoreLocation(c.getString(c.getColumnIndex(StoreLocation)));
                s.setStoreIndustry(c.getString(c.getColumnIndex(StoreIndustry)));
                s.setStoreCategory(c.getString(c.getColumnIndex(StoreCategory)));
                s.setIsActiveStore(c.getInt(c.getColumnIndex(IsActiveStore)));
                s.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
                s.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
                stores.add(s);
            } while (c.moveToNext());
        }
        c.close();

        return stores;
    }

    // get specific store detail
    public Stores getStore(String id) {
        // When no row matches, this freshly built Stores is returned unchanged rather than null;
        // when several rows share the store_id, only the first is copied into it.
        Stores s = new Stores();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE store_id = ?", new String[]{String.valueOf(id)});
        if (c.moveToFirst()) {
            s.setMobileId(c.getInt(c.getColumnIndex(MobileId)));
            s.setId(c.getInt(c.getColumnIndex(Id)));
            s.setMerchantId(c.getInt(c.getColumnIndex(MerchantId)));
            s.setStoreId(c.getInt(c.getColumnIndex(StoreId)));
            s.setStoreName(c.getString(c.getColumnIndex(StoreName)));
            s.setStoreLocation(c.getString(c.getColumnIndex(StoreLocation)));
            s.setStoreIndustry(c.getString(c.getColumnIndex(StoreIndustry)));
            s.setStoreCategory(c.getString(c.getColumnIndex(StoreCategory)));
            s.setIsActiveStore(c.getInt(c.getColumnIndex(IsActiveStore)));
            s.setCreatedAt(c.getString(c.getColumnIndex(CreatedAt)));
            s.setUpdatedAt(c.getString(c.getColumnIndex(UpdatedAt)));
        }
        c.close();
        return s;
    }

    // clear stores table
    public void clearStores()
    {
        // Deletes every row. Because mobile_id is AUTOINCREMENT, SQLite keeps its counter in
        // sqlite_sequence, so later inserts continue the numbering instead of starting again at 1.
        db.delete(TABLE_NAME, null, null);
    }
}
