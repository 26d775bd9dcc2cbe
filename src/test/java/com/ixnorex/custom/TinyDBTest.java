/*
 * Checks that TinyDB string lists survive a round trip unchanged, including empty lists and
 * missing keys, and that clear() does not touch the separate "userrecord" preferences.
 */
package com.ixnorex.custom;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {

    @Test
    public void listsKeepEmptyElementsAndCommas() {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        // One element holds a comma and one is empty, and both must come back exactly as they went
        // in.
        ArrayList<String> store = new ArrayList<>(Arrays.asList("4", "Spice Garden, MG Road", ""));
        db.putListString("4", store);
        assertEquals(store, db.getListString("4"));
        db.putListString("empty", new ArrayList<String>());
        assertTrue(db.getListString("empty").isEmpty());
        // A missing list key reads as an empty list, and a missing string reads as "".
        assertTrue(db.getListString("missing").isEmpty());
        assertEquals("", db.getString("missing"));
    }

    @Test
    public void clearLeavesTheLoginRecordAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the flag at once, before TinyDB is created.
        context.getSharedPreferences("userrecord", Context.MODE_PRIVATE).edit().putBoolean("userlogin", true).commit();
        TinyDB db = new TinyDB(context);
        db.putString("ids", "3,4");
        db.clear();
        assertEquals("", db.getString("ids"));
        // The flag is read with a default of false, so this passes only if clear() left it as
        // true.
        assertTrue(context.getSharedPreferences("userrecord", Context.MODE_PRIVATE).getBoolean("userlogin", false));
    }
}
