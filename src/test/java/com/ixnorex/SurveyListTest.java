package com.ixnorex;

import android.view.View;
import android.widget.ListView;

import com.ixnorex.fragments.SurveysViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveyListTest extends AppTestSupport {

    @Test
    public void loginByEmailOpensTheMerchantsSurveys() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        SurveysViewFragment list = current(main, SurveysViewFragment.class);
        ListView surveys = (ListView) list.getView().findViewById(R.id.survey_list);
        assertEquals(3, surveys.getAdapter().getCount());
        View row = surveys.getAdapter().getView(0, null, surveys);
        System.out.println(text(row, R.id.survey_name) + " | " + text(row, R.id.no_of_votes) + " | " + text(row, R.id.store_name) + " | " + text(row, R.id.survey_created));
    }
}
