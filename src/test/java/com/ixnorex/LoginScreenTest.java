/*
 * Checks that a MainActivity started with no login finishes and starts LoginActivity, whose user,
 * password and button views are visible and whose error view is hidden.
 */
package com.ixnorex;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void loggedOutStartHandsOverToTheLoginForm() {
        // This class does not extend AppTestSupport and never logs in, so MainActivity starts
        // logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Activity login = AppTestSupport.started(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_user).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_error).getVisibility());
    }
}
