/*
 * Robolectric tests for the survey report screens after login. They cover the charts web view and
 * its URL from getUrl, the store strip, split toggles, survey chooser and chart type. Others cover
 * offline statistics drawn from cached questions, the support screen, and screens restored after
 * recreation. Most tests open a survey, read the last loaded URL with loadedPage, fetch it and
 * compare the HTML with the header counts. restoredUnder covers the screen under test with a
 * drawer screen, recreates the activity and goes Back, so the screen it returns is the one rebuilt
 * from saved state.
 */
package com.ixnorex;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.dataobjects.Survey;
import com.ixnorex.dataobjects.SurveyQuestions;
import com.ixnorex.fragments.ChartTypeSelection;
import com.ixnorex.fragments.CompareFragment;
import com.ixnorex.fragments.CustomerFragment;
import com.ixnorex.fragments.StatisticsFragment;
import com.ixnorex.fragments.SupportFragment;
import com.ixnorex.fragments.SurveysViewFragment;
import com.ixnorex.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {

    @Test
    public void chartsPageShowsTheSurveysResultsAndCachesThem() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Dining experience");
        String url = loadedPage(main);
        assertTrue(url, url.contains("survey_id=11") && url.contains("store_id=0") && url.contains("chartType=Summary"));
        String page = fetch(url);
        assertTrue(page.contains("Participants: 8") && page.contains("Was your table ready on time?"));
        assertEquals("Dining experience", text(main, R.id.survey_title));
        assertEquals("[ 8 ]", text(main, R.id.participants));
        // All seven questions of survey 11 are cached under store 0 by the chart page's own load.
        assertEquals(7, new SurveyQuestionsTable(main).getSurveyQuestions("11", "0").size());
    }

    @Test
    public void openingAReportLeavesTheMainThreadFreeAndLeavingItEarlyStillCachesItsResults() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        Thread ui = Thread.currentThread();
        // opened ends the watcher loop once the click is handled, and uiWaited records a main
        // thread caught inside FutureTask.get.
        AtomicBoolean opened = new AtomicBoolean(), uiWaited = new AtomicBoolean();
        // a task ahead in the queue keeps the report's requests waiting; it watches the main thread meanwhile
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            while (!opened.get() && !uiWaited.get()) {
                // The main thread is sampled only while in TIMED_WAITING; a FutureTask.get frame
                // on its stack means it is blocking on a background result.
                for (StackTraceElement frame : ui.getState() == Thread.State.TIMED_WAITING ? ui.getStackTrace() : new StackTraceElement[0]) {
                    if (frame.getClassName().equals(FutureTask.class.getName()) && frame.getMethodName().equals("get")) {
                        uiWaited.set(true);
                    }
                }
                Thread.yield();
            }
        });
        ListView list = (ListView) main.findViewById(R.id.survey_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Survey) list.getAdapter().getItem(i)).getTitle().equals("Dining experience")) {
                // The row view's own click is used, as a tap would, rather than the ListView's
                // item click.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        // Idling the main looper handles the click but runs nothing on the blocked serial
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
        opened.set(true);
        // false shows that opening the report never waited on its requests from the main thread.
        assertFalse(uiWaited.get());
        // Back before the report's results have arrived
        main.onBackPressed();
        settle();
        assertTrue(main.getFragment() instanceof SurveysViewFragment);
        // Even after leaving, the queued requests finish during settle and still cache the seven
        // questions.
        assertEquals(7, new SurveyQuestionsTable(main).getSurveyQuestions("11", "0").size());
    }

    @Test
    public void getUrlAddsTheSplitForSplitSurveysAndTheRangeForDateRange() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        WebViewFragment web = (WebViewFragment) openSurvey(main, "Dining experience");
        // From these calls: a non-zero first argument adds split_survey_id before survey_id, and
        // the third, fourth and fifth arguments become store, survey and user.
        String split = web.getUrl("22", "", 0, 12, 0, "", "Pie", "Overall", "", "");
        assertTrue(split, split.contains("&store_id=0&chartType=Pie&split_survey_id=22&survey_id=12&label=Overall&user_id=0&date="));
        // The visit time's space becomes an underscore, and the range start and end go between
        // label and user_id.
        String range = web.getUrl("0", "", 3, 11, 31, "2026-03-09 13:05:00", "Bar", "Date_Range", "2026-01-01", "2026-03-31");
        assertTrue(range, range.endsWith("&store_id=3&chartType=Bar&survey_id=11&label=Date_Range&date-from=2026-01-01&date-to=2026-03-31&user_id=31&date=2026-03-09_13:05:00"));
        // A non-empty second argument replaces the numeric store, giving store_id 3_4.
        String compare = web.getUrl("0", "3_4", 0, 11, 0, "", "Line", "Overall", "", "");
        assertTrue(compare, compare.contains("&store_id=3_4&chartType=Line&survey_id=11&"));
    }

    @Test
    public void storeStripReloadsWithOneStoreAndAllStores() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Dining experience");
        loadedPage(main);
        LinearLayout stores = (LinearLayout) main.findViewById(R.id.stores_stack);
        // Child 0 of the strip is all stores and child 1 the first store; picking it drops the
        // count from 8 to 4 participants.
        assertEquals("Spice Garden", ((TextView) stores.getChildAt(1)).getText().toString());
        stores.getChildAt(1).performClick();
        settle();
        String url = loadedPage(main);
        assertTrue(url, url.contains("store_id=3&"));
        assertTrue(fetch(url).contains("Participants: 4"));
        ((LinearLayout) main.findViewById(R.id.stores_stack)).getChildAt(0).performClick();
        settle();
        assertTrue(fetch(loadedPage(main)).contains("Participants: 8"));
    }

    @Test
    public void splitTogglesSwitchThePageAndHeader() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Meal feedback");
        assertTrue(loadedPage(main).contains("split_survey_id=21&"));
        // Child 1 of splitLayout holds the toggles, and its child 1 is the second split.
        LinearLayout toggles = (LinearLayout) ((LinearLayout) main.findViewById(R.id.splitLayout)).getChildAt(1);
        assertEquals("Dinner", ((TextView) toggles.getChildAt(1)).getText().toString());
        toggles.getChildAt(1).performClick();
        settle();
        String url = loadedPage(main);
        assertTrue(url, url.contains("split_survey_id=22&"));
        assertTrue(fetch(url).contains("Participants: 2"));
        // The header joins the survey title and the split title with a dash.
        assertEquals("Meal feedback - Dinner", text(main, R.id.survey_title));
        assertEquals("[ 2 ]", text(main, R.id.participants));
    }

    @Test
    public void surveyChooserOpensTheChosenSurvey() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Dining experience");
        loadedPage(main);
        main.findViewById(R.id.survey_dropdown_icon).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser rows are found by their title text, and the click goes to that TextView's
        // parent row.
        View row = (View) find(chooser.getWindow().getDecorView(), "Cafe ambience").getParent();
        row.performClick();
        settle();
        assertFalse(chooser.isShowing());
        assertTrue(loadedPage(main).contains("survey_id=13&"));
        assertEquals("Cafe ambience", text(main, R.id.survey_title));
    }

    @Test
    public void chartTypeIsSavedAndThePageRedrawn() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Dining experience");
        loadedPage(main);
        main.findViewById(R.id.chart_selection).performClick();
        settle();
        ChartTypeSelection chooser = current(main, ChartTypeSelection.class);
        chooser.getView().findViewById(R.id.pie_chart).performClick();
        settle();
        // The choice is saved under chart in the userrecord preferences, and the page then reloads
        // with it.
        assertEquals("Pie", main.getSharedPreferences("userrecord", Context.MODE_PRIVATE).getString("chart", ""));
        String url = loadedPage(main);
        assertTrue(url, url.contains("chartType=Pie"));
        assertTrue(fetch(url).contains("<svg"));
    }

    @Test
    public void offlineStatisticsDrawTheCachedQuestionsOfEachSplit() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Meal feedback");
        loadedPage(main);
        // Leaving after the online load keeps its questions cached for the offline view below.
        main.onBackPressed();
        settle();
        // A twelve-option question uses the whole bar palette.
        SurveyQuestions twelve = new SurveyQuestions();
        twelve.setId(199);
        twelve.setSurvey_id(12);
        twelve.setSplit_survey_id(21);
        twelve.setType("3");
        twelve.setTitle("Which dish?");
        StringBuilder options = new StringBuilder("[");
        StringBuilder answers = new StringBuilder("{");
        // Each of the twelve options gets one vote and 8.33 percent, written as a JSON array of
        // options and an object of answers keyed by option text.
        for (int i = 1; i <= 12; i++) {
            options.append(i > 1 ? "," : "").append("{\"option\":\"Dish ").append(i).append("\"}");
            answers.append(i > 1 ? "," : "").append("\"Dish ").append(i).append("\":{\"percentage\":8.33,\"votes\":1}");
        }
        twelve.setOptions(options.append("]").toString());
        twelve.setAnswersData(answers.append("}").toString());
        // The question goes under survey 12 and split 21, the split the statistics screen shows
        // first.
        new SurveyQuestionsTable(main).createSurveyQuestion(twelve);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, openSurvey returns the StatisticsFragment instead of the web
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(openSurvey(main, "Meal feedback") instanceof StatisticsFragment);
        ViewGroup cards = (ViewGroup) ((ViewGroup) main.findViewById(R.id.parentView)).getChildAt(0);
        // Four cards: three cached questions plus the added one, which is card 3 with one bar per
        // option.
        assertEquals(4, cards.getChildCount());
        LinearLayout twelveBars = (LinearLayout) ((ViewGroup) cards.getChildAt(3)).getChildAt(1);
        assertEquals(12, twelveBars.getChildCount());
        ((LinearLayout) ((LinearLayout) main.findViewById(R.id.splitLayout)).getChildAt(1)).getChildAt(1).performClick();
        settle();
        // The second split has two cached questions, so two cards.
        assertEquals(2, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.parentView)).getChildAt(0)).getChildCount());
        // A stored split id that is neither category (a compare stores "0") shows the second
        // category selected, and so its questions.
        main.getSharedPreferences("userrecord", Context.MODE_PRIVATE).edit().putString("split_survey_id", "0").commit();
        // Pull to refresh redraws from the stored split id and again gives two cards.
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));
        assertEquals(2, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.parentView)).getChildAt(0)).getChildCount());
    }

    @Test
    public void supportRowOpensSupport() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        main.findViewById(R.id.support_nav_layout).performClick();
        settle();
        SupportFragment support = current(main, SupportFragment.class);
        assertTrue(((TextView) ((ViewGroup) support.getView().findViewById(R.id.support)).getChildAt(0)).getText().length() > 0);
    }

    @Test
    public void screensUnderTheBackStackComeBackWholeAfterTheActivityIsRecreated() throws Exception {
        login(EMAIL, PASSWORD);
        // A second activity is built after login and driven through its controller so that it can
        // be recreated.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        openSurvey(c.get(), "Dining experience");
        loadedPage(c.get());
        c.get().findViewById(R.id.chart_selection).performClick();
        settle();
        // The chart type chooser must come back with its click listeners attached, not just its
        // layout.
        ChartTypeSelection chart = (ChartTypeSelection) restoredUnder(c, R.id.support_nav_layout);
        assertTrue(chart.getView().findViewById(R.id.pie_chart).hasOnClickListeners());

        View report = openSurvey(surveyList(c), "Dining experience").getView();
        loadedPage(c.get());
        CompareTest.openCompare(c.get(), report);
        CompareFragment compare = (CompareFragment) restoredUnder(c, R.id.support_nav_layout);
        // The compare screen is rebuilt with one box per store, three in all.
        assertEquals(3, ((ViewGroup) compare.getView().findViewById(R.id.stores_layout)).getChildCount());

        openSurvey(surveyList(c), "Dining experience");
        loadedPage(c.get());
        c.get().findViewById(R.id.img_comment).performClick();
        settle();
        ListView comments = (ListView) c.get().findViewById(R.id.comments_views);
        // Row 4 of the comments list opens that customer's profile.
        comments.getAdapter().getView(4, null, comments).performClick();
        settle();
        CustomerFragment customer = (CustomerFragment) restoredUnder(c, R.id.support_nav_layout);
        assertEquals("Asha Patil", text(customer.getView(), R.id.profile_name));

        openSurvey(surveyList(c), "Meal feedback");
        loadedPage(c.get());
        // Back after the online load, then no network, so the survey reopens as statistics.
        c.get().onBackPressed();
        settle();
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        openSurvey(c.get(), "Meal feedback");
        StatisticsFragment statistics = (StatisticsFragment) restoredUnder(c, R.id.support_nav_layout);
        // The restored statistics still show the first split's three cards.
        assertEquals(3, ((ViewGroup) ((ViewGroup) statistics.getView().findViewById(R.id.parentView)).getChildAt(0)).getChildCount());

        c.get().findViewById(R.id.support_nav_layout).performClick();
        settle();
        // Support itself is checked by covering it with the complaints row instead.
        SupportFragment support = (SupportFragment) restoredUnder(c, R.id.complaint_nav_layout);
        assertTrue(((TextView) ((ViewGroup) support.getView().findViewById(R.id.support)).getChildAt(0)).getText().length() > 0);
    }

    /** Opens a drawer row over the current screen, recreates the activity (as a configuration
     *  change does) and goes Back: the screen under that row comes back from its saved state. */
    private static Fragment restoredUnder(ActivityController<MainActivity> c, int row) throws Exception {
        c.get().findViewById(row).performClick();
        settle();
        c.recreate();
        settle();
        // Back pops the covering screen, so getFragment returns the restored screen under it.
        c.get().onBackPressed();
        settle();
        return c.get().getFragment();
    }

    /**
     * Taps the drawer's survey row to return to the survey list and returns the same activity for
     * openSurvey.
     */
    private static MainActivity surveyList(ActivityController<MainActivity> c) throws Exception {
        c.get().findViewById(R.id.survey_nav_layout).performClick();
        settle();
        return c.get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; it returns
     * null when no view matches.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
