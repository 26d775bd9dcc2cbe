/*
 * Checks that a Merchant saved with insertUserDetailsAfterLogin under an email can be found again
 * by that email, with its user id and name intact.
 */
package com.ixnorex.database;

import com.ixnorex.dataobjects.Merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MerchantTableTest {

    @Test
    public void userDetailsSavedAfterLoginCanBeLookedUp() {
        MerchantTable table = new MerchantTable(RuntimeEnvironment.getApplication());
        Merchant merchant = new Merchant();
        merchant.setUser_id(5);
        merchant.setName("Ravi Kumar");
        merchant.setEmail("ravi@ixnorex.example");
        // The second argument is the email that getUserByEmail looks the row up by below.
        table.insertUserDetailsAfterLogin(merchant, "ravi@ixnorex.example");

        Merchant saved = table.getUserByEmail("ravi@ixnorex.example");
        assertEquals(5, saved.getUser_id());
        assertEquals("Ravi Kumar", saved.getName());
    }
}
