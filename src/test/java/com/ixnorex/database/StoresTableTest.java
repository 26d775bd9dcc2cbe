/*
 * Saves one Stores row and reads it back by its store id, checking that the row id, store id and
 * name all survive the round trip.
 */
package com.ixnorex.database;

import com.ixnorex.dataobjects.Stores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoresTableTest {

    @Test
    public void getStoreReturnsTheSavedStore() {
        StoresTable table = new StoresTable(RuntimeEnvironment.getApplication());
        Stores store = new Stores();
        store.setId(40);
        store.setStoreId(12);
        store.setStoreName("Spice Garden");
        table.insertStore(store);

        // The lookup uses the store id 12 as a string, not the row id 40.
        Stores saved = table.getStore("12");
        assertEquals(40, saved.getId());
        assertEquals(12, saved.getStoreId());
        assertEquals("Spice Garden", saved.getStoreName());
    }
}
