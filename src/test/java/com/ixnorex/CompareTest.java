/*
 * Robolectric tests for the store compare screen. Each test opens a survey report, reaches the
 * compare screen through openCompare, checks stores and presses compare. The first test then reads
 * the web view's last loaded URL, the requested orientation and the cached survey_questions rows;
 * the second reads the toast messages. The second test appends a store line and a survey line to
 * the shared data file and writes the original bytes back in a finally block, so later tests see
 * the file unchanged.
 */
package com.ixnorex;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixnorex.database.SurveyQuestionsTable;
import com.ixnorex.dataobjects.SurveyQuestions;
import com.ixnorex.fragments.CompareFragment;
import com.ixnorex.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompareTest extends AppTestSupport {

    @Test
    public void compareOpensTheLineChartOfTheCheckedStoresAndCachesTheQuestions() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        View report = openSurvey(main, "Dining experience").getView();
        loadedPage(main);
        // A store picked in the strip keeps the chart page's own load from caching questions,
        // so only the compare's GetSurveyQSAnswers can fill survey_questions below.
        ((LinearLayout) report.findViewById(R.id.stores_stack)).getChildAt(1).performClick();
        settle();
        loadedPage(main);
        new SurveyQuestionsTable(main).clearTable();

        View compare = openCompare(main, report);
        LinearLayout boxes = compare.findViewById(R.id.stores_layout);
        // Checking the first and third boxes selects two stores, and the URL below expects
        // store_id 3_5 for this pair, with the ids joined by an underscore.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(2).performClick();
        compare.findViewById(R.id.compareButton).performClick();
        settle();

        WebView web = current(main, WebViewFragment.class).getView().findViewById(R.id.surveyReportWebView);
        // Here the compare loads a Line chart for survey 11 with the Overall label, user_id 0 and
        // an empty visit date.
        assertEquals(FiltersTest.CHARTS + "&store_id=3_5&chartType=Line&survey_id=11&label=Overall&user_id=0&date=",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        List<Integer> ids = new ArrayList<>();
        for (SurveyQuestions q : new SurveyQuestionsTable(main).getSurveyQuestions("11")) {
            ids.add(q.getId());
        }
        // Seven ids, in this order, show that the compare's answers request cached every question
        // of survey 11, since the table was cleared just before.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107), ids);
    }

    @Test
    public void compareNeedsTwoToThreeCheckedStores() throws Exception {
        // The bytes are read before the write so the finally block can restore the file even when
        // an assertion fails.
        byte[] data = Files.readAllBytes(DATA.toPath());
        // a fourth store for survey 11, in this test's copy of the data only
        Files.write(DATA.toPath(), ("store|6|7|Spice Garden Rooftop|Kalyani Nagar\n"
                + "survey|11|Dining experience|1|2026-01-02 09:00:00|3,4,5,6\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        try {
            MainActivity main = login(EMAIL, PASSWORD);
            View compare = openCompare(main, openSurvey(main, "Dining experience").getView());
            compare.findViewById(R.id.compareButton).performClick();
            assertEquals("Select atleast 2 stores to compare.", ShadowToast.getTextOfLatestToast());
            // Select all checks every store, now four with the appended one, which is more than
            // the limit of three.
            compare.findViewById(R.id.select_all).performClick();
            compare.findViewById(R.id.compareButton).performClick();
            assertEquals("Maximum 3 stores can compare.", ShadowToast.getTextOfLatestToast());
        } finally {
            Files.write(DATA.toPath(), data);
        }
    }

    /**
     * Taps the report's store comparison control, settles and returns the CompareFragment's view;
     * ReportsTest reuses this helper.
     */
    static View openCompare(MainActivity main, View report) throws Exception {
        report.findViewById(R.id.store_comparision).performClick();
        settle();
        return current(main, CompareFragment.class).getView();
    }
}
