/*
 * Robolectric tests for the survey filter screen reached from the drawer. The app fills the
 * spinners, select() picks items by their text and pickDate sets dates through the picker dialog.
 * The report button then opens a WebViewFragment, whose last loaded URL and fetched HTML are
 * checked against the chosen survey, store, period, customer and visit. Two tests cover the filter
 * screen's own login: one where the saved password is rejected, and one where the user leaves
 * before that login returns. CHARTS is the shared URL prefix, and CompareTest uses it too.
 */
package com.ixnorex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.ixnorex.fragments.SurveyFilterFragment;
import com.ixnorex.fragments.SurveysViewFragment;
import com.ixnorex.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends AppTestSupport {

    /**
     * Base of the charts request; the tests append the query parameters in the order they assert.
     */
    static final String CHARTS = "https://www.reports.example/merchant/public/api/survey/charts?token=YWN0aXZlVG9rZW4=";

    @Test
    public void reportHonoursSurveyStoreCustomerAndVisit() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        View page = openFilters(main, R.id.userFilter);
        // Choosing a split survey fills the split spinner, and switching back to a normal survey
        // below must drop that split from the URL.
        select(page, R.id.survey_names, "Meal feedback");
        assertEquals(Arrays.asList("Lunch", "Dinner"), items(page, R.id.split_survey_selection));
        select(page, R.id.survey_names, "Dining experience");
        select(page, R.id.store_names, "Spice Garden");
        select(page, R.id.date_selection, "Overall");
        // participants-details: who answered survey 11 at store 3, first visit first
        assertEquals(Arrays.asList("All", "Asha Patil", "Sara Khan", "Vikram Rao"), items(page, R.id.customer_names));
        select(page, R.id.customer_names, "Asha Patil");
        // All comes first, then the customer's visits in time order.
        assertEquals(Arrays.asList("All", "2026-01-05 10:20:30", "2026-03-09 13:05:00"), items(page, R.id.surveyed_time));
        select(page, R.id.surveyed_time, "2026-03-09 13:05:00");

        View report = report(main, page);
        String url = shadowOf((WebView) report.findViewById(R.id.surveyReportWebView)).getLastLoadedUrl();
        // the split chosen earlier is no longer sent for the normal survey
        assertEquals(CHARTS + "&store_id=3&chartType=Summary&survey_id=11&label=Overall&user_id=31&date=2026-03-09_13:05:00", url);
        // The participants header shows the count in brackets, here 1 for one customer's single
        // visit.
        assertEquals("[ 1 ]", text(report, R.id.participants));
        String html = fetch(url);
        assertTrue(html.contains("Store: Spice Garden (MG Road) &middot; Period: Overall &middot; Customer: Asha Patil"
                + " &middot; Visit: 2026-03-09 13:05:00"));
        assertTrue(html.contains("<b>Participants: 1</b>"));
        // response 503: the table was not ready
        assertTrue(html.contains("<td>no</td><td class=\"n\">1</td><td class=\"n\">100</td>"));
    }

    @Test
    public void dateRangeReportCountsOnlyThatRange() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        View page = openFilters(main, R.id.storeComparision);
        // The storeComparision drawer entry opens the same filter fragment with filter_type 2 in
        // its arguments.
        assertEquals(2, current(main, SurveyFilterFragment.class).getArguments().getInt("filter_type"));
        select(page, R.id.survey_names, "Dining experience");
        // Date Range enables the from and to fields; picker months are zero-based, so month 2, day
        // 31 ends the third month.
        select(page, R.id.date_selection, "Date Range");
        pickDate(main, page, R.id.fromDate, 2026, 0, 1);
        pickDate(main, page, R.id.toDate, 2026, 2, 31);
        assertEquals("2026-01-01", text(page, R.id.fromDate));
        // The customer list follows the range and now holds two names after All.
        assertEquals(Arrays.asList("All", "Asha Patil", "Vikram Rao"), items(page, R.id.customer_names));

        View report = report(main, page);
        String url = shadowOf((WebView) report.findViewById(R.id.surveyReportWebView)).getLastLoadedUrl();
        // Date Range adds date-from and date-to between label and user_id, and no store chosen
        // gives store_id 0.
        assertEquals(CHARTS + "&store_id=0&chartType=Summary&survey_id=11&label=Date_Range"
                + "&date-from=2026-01-01&date-to=2026-03-31&user_id=0&date=", url);
        // overall the survey has 8 participants and 6 of 8 found their table ready
        assertEquals("[ 3 ]", text(report, R.id.participants));
        String html = fetch(url);
        assertTrue(html.contains("<b>Participants: 3</b>"));
        // One yes out of three participants gives 33.33 percent, rounded to two places.
        assertTrue(html.contains("<td>yes</td><td class=\"n\">1</td><td class=\"n\">33.33</td>"));
    }

    @Test
    public void aRejectedSavedLoginStillSetsUpTheFiltersFromTheSavedSurveys() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        // Reading the bytes before the try lets the finally restore the file even when an
        // assertion fails.
        byte[] original = Files.readAllBytes(DATA.toPath());
        try {
            // the password was changed elsewhere, so the one this phone saved no longer signs in
            Files.write(DATA.toPath(), "\nmerchant|7|Ravi Kumar|ravi@ixnorex.example|9990003333|changed|male|1980-04-12|Pune|India|profiles/merchant7.png\n".getBytes(), StandardOpenOption.APPEND);
            View page = openFilters(main, R.id.userFilter);
            // No dialog is left showing, and the survey spinner still holds three surveys.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(3, items(page, R.id.survey_names).size());
        } finally {
            Files.write(DATA.toPath(), original);
        }
    }

    @Test
    public void leavingTheFiltersBeforeTheirLoginReturnsGoesBackToTheSurveys() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        // The latch holds a blocking task at the head of AsyncTask's serial executor, so the login
        // started by opening the filters waits until countDown.
        CountDownLatch ahead = new CountDownLatch(1);
        try {
            // a task ahead in the queue keeps the filters' login waiting until the user has left
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    ahead.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            NavigationView nav = main.findViewById(R.id.nav_view);
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.userFilter));
            // Idling only the main looper shows the screen and its dialog without running the
            // queued background work.
            shadowOf(Looper.getMainLooper()).idle();
            // Back on the dialog and then on the activity leaves the filters while their login is
            // still queued.
            ShadowDialog.getLatestDialog().onBackPressed();
            main.onBackPressed();
        } finally {
            // countDown in finally releases the executor even if a step throws, so later queued
            // work is not stuck behind the blocking task.
            ahead.countDown();
        }
        settle();
        // After the queued login completes, the activity must still show the survey list rather
        // than reopen the filters.
        assertTrue(main.getFragment() instanceof SurveysViewFragment);
    }

    static View openFilters(MainActivity main, int entry) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(entry));
        settle();
        return current(main, SurveyFilterFragment.class).getView();
    }

    /**
     * Lists the adapter items as strings; a spinner with no adapter gives an empty list instead of
     * throwing.
     */
    static List<String> items(View page, int spinner) {
        Spinner s = page.findViewById(spinner);
        List<String> out = new ArrayList<>();
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            out.add(s.getAdapter().getItem(i).toString());
        }
        return out;
    }

    /**
     * Selects by text rather than by position, and fails with the item text as the message when
     * the item is missing.
     */
    static void select(View page, int spinner, String item) throws Exception {
        int i = items(page, spinner).indexOf(item);
        assertTrue(item, i >= 0);
        ((Spinner) page.findViewById(spinner)).setSelection(i);
        settle();
    }

    /** Taps the date field and sets the date in the picker dialog it opens. */
    static void pickDate(MainActivity main, View page, int field, int year, int month, int day) throws Exception {
        ((View) page.findViewById(field).getParent()).performClick();
        settle();
        // Both date fields are looked up under the tag start_date_picker, so the from and to
        // pickers share one tag.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("start_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        // Pressing the positive button hands the updated date to the screen, which the test then
        // reads back from the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Presses the report button and returns the view of the WebViewFragment it opens.
     */
    static View report(MainActivity main, View page) throws Exception {
        page.findViewById(R.id.reportButton).performClick();
        settle();
        return current(main, WebViewFragment.class).getView();
    }
}
