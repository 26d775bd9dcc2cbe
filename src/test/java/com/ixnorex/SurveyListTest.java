/*
 * Drives the sign-in, survey list, refresh, recreation, drawer and logout flows end to end under
 * Robolectric, against the backend whose data file DATA the tests read. Most tests begin with the
 * inherited login helper, which returns a MainActivity. They then click views by id and call
 * settle before asserting. Tests that change the server's data append lines to DATA and write the
 * saved bytes back in a finally block, so later tests still see the original data. The swipe and
 * surveyList helpers look their views up again on each call, so a lookup after a refresh or a
 * recreation finds the current view.
 */
package com.ixnorex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.Helper.LoginTask;
import com.ixnorex.custom.TinyDB;
import com.ixnorex.database.SurveysTable;
import com.ixnorex.fragments.SurveysViewFragment;
import com.ixnorex.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyListTest extends AppTestSupport {

    @Test
    public void loginByEmailOpensTheMerchantsSurveys() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        ListView list = surveyList(main);
        // Each row is inflated fresh with a null convertView, so no row's text can leak into
        // another.
        assertEquals(3, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is flattened to "name|votes|store", so the checks below test membership and
            // not the order of the list.
            rows.add(text(row, R.id.survey_name) + "|" + text(row, R.id.no_of_votes) + "|" + text(row, R.id.store_name));
            // Only the creation time's presence is checked, not its formatted text.
            assertFalse(text(row, R.id.survey_created).isEmpty());
        }
        // The message prints every row if a check fails. A survey run in several stores shows the
        // first store name cut short with "...&2 more", while a survey in one store shows its full
        // name.
        assertTrue(rows.toString(), rows.contains("Dining experience|8|Spice Garden...&2 more"));
        assertTrue(rows.toString(), rows.contains("Cafe ambience|3|Spice Garden Cafe"));
    }

    @Test
    public void loginKeepsASurveysRowForEachOfItsStores() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        SurveysTable surveys = new SurveysTable(main);
        for (String store : new String[]{"3", "4", "5"}) {
            // Survey "11" is stored once per store, and each lookup returns the row for the store
            // that was asked for.
            assertEquals(store, surveys.getSurvey(store, "11").getStore_id());
        }
        assertEquals(2, surveys.getStoreInfo("3", "11").size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The login screen is built directly, so no saved session is involved.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // The click only starts the request, so the test calls settle before reading the error
        // view.
        settle();
        TextView error = (TextView) login.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Invalid username or password", error.getText().toString());
        // A failed login must not start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshShowsASurveyAddedOnTheServer() throws Exception {
        // The login name here is a phone number rather than the email.
        MainActivity main = login("9990003333", PASSWORD);
        byte[] original = Files.readAllBytes(DATA.toPath());
        try {
            // The extra survey is written before the pull, so the refresh request reads it.
            Files.write(DATA.toPath(), "\nsurvey|15|Weekend brunch|1|2026-12-01 10:00:00|3\n".getBytes(), StandardOpenOption.APPEND);
            pullToRefresh(swipe(main));
        } finally {
            // The file is restored before the asserts. The list already holds the refreshed reply,
            // so the count below is not affected.
            Files.write(DATA.toPath(), original);
        }
        ListView list = surveyList(main);
        assertEquals(4, list.getAdapter().getCount());
        // The spinner must be off once the refresh reply is handled.
        assertFalse(swipe(main).isRefreshing());
    }

    @Test
    public void refreshWithAWrongPasswordStopsTheSpinner() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        SwipeRefreshLayout swipe = swipe(main);
        // The spinner is turned on by hand so the test can see the task turn it off again.
        swipe.setRefreshing(true);
        // the refresh form of the shared login task, which no screen starts today
        new LoginTask(main, swipe, current(main, SurveysViewFragment.class)).execute("login", EMAIL, "wrong", "");
        settle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refreshWithoutTheStoragePermissionAsksForItOnScreen() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        // With the permission denied and the rationale flag set, a refresh has to explain the
        // request on screen before asking for it.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pullToRefresh(swipe(main));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rationale);
        assertTrue(rationale.isShowing());
        assertEquals("Please Grant Permission to Store Images in SD-CARD", shadowOf(rationale).getMessage().toString());
        // Tapping the positive button must lead to a request for exactly the storage permission.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aRejectedSavedLoginStillShowsTheSavedSurveys() throws Exception {
        // This first login leaves a saved sign-in that the fresh MainActivity below starts from.
        login(EMAIL, PASSWORD);
        byte[] original = Files.readAllBytes(DATA.toPath());
        try {
            // the password was changed elsewhere, so the one this phone saved no longer signs in
            Files.write(DATA.toPath(), "\nmerchant|7|Ravi Kumar|ravi@ixnorex.example|9990003333|changed|male|1980-04-12|Pune|India|profiles/merchant7.png\n".getBytes(), StandardOpenOption.APPEND);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            // The rejected saved login must leave no dialog on screen, and the three surveys saved
            // earlier must stay listed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(3, surveyList(main).getAdapter().getCount());
        } finally {
            Files.write(DATA.toPath(), original);
        }
    }

    @Test
    public void screensRestoredAfterTheActivityIsRecreatedAreBuiltAgain() throws Exception {
        login(EMAIL, PASSWORD);
        // The controller is kept so that recreate runs on this same activity. Each c.get() after
        // it returns the new instance.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        openSurvey(c.get(), "Dining experience");
        loadedPage(c.get());
        // The filter button opens the filters screen above the report.
        c.get().findViewById(R.id.survey_filter).performClick();
        settle();
        // the filters screen is current, so it is restored first; Back then restores the report and the list
        c.recreate();
        settle();
        c.get().onBackPressed();
        settle();
        // The first Back after recreation must show a rebuilt report that still carries its survey
        // title.
        assertEquals("Dining experience", text(current(c.get(), WebViewFragment.class).getView(), R.id.survey_title));
        c.get().onBackPressed();
        settle();
        // The second Back must reach a rebuilt list with all three surveys.
        assertEquals(3, surveyList(c.get()).getAdapter().getCount());
    }

    @Test
    public void drawerHeaderShowsTheMerchantAndPicture() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        assertEquals("Ravi Kumar", text(main, R.id.merchant_name));
        assertEquals(EMAIL, text(main, R.id.merchant_email));
        // A non-null drawable shows that the merchant's picture was loaded into the header.
        assertNotNull(((ImageView) main.findViewById(R.id.merchant_pic)).getDrawable());
    }

    @Test
    public void logoutClearsEverythingAndAsksForLoginAgain() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        // A TinyDB value is stored so the test can check that logout clears it.
        new TinyDB(main).putString("ids", "3,4");
        main.findViewById(R.id.logout_nav_layout).performClick();
        assertTrue(main.isFinishing());
        started(main, LoginActivity.class);
        // The login flag is read with a default of true, so the test passes only if logout really
        // wrote false.
        assertTrue(new SurveysTable(main).getSurvey().isEmpty());
        assertEquals("", new TinyDB(main).getString("ids"));
        assertFalse(main.getSharedPreferences("userrecord", Context.MODE_PRIVATE).getBoolean("userlogin", true));
        // After logout, a fresh MainActivity must go straight to the login screen.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(again, LoginActivity.class);
    }

    private static SwipeRefreshLayout swipe(MainActivity main) {
        return (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout_surveys);
    }

    private static ListView surveyList(MainActivity main) {
        return (ListView) current(main, SurveysViewFragment.class).getView().findViewById(R.id.survey_list);
    }
}
