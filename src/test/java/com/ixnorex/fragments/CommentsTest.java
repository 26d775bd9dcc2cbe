package com.ixnorex.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixnorex.AppTestSupport;
import com.ixnorex.MainActivity;
import com.ixnorex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestSupport {

    @Test
    public void commentsListNewestFirstThenNoMoreComments() throws Exception {
        MainActivity main = openComments();
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        assertEquals(6, comments.getAdapter().getCount());
        View newest = comments.getAdapter().getView(0, null, comments);
        assertEquals("Vikram Rao", text(newest, R.id.name));
        assertEquals("\"Slow billing\"", text(newest, R.id.comment));

        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.comment_swipe_refresh_layout));
        LinearLayout empty = (LinearLayout) main.findViewById(R.id.empty_layout_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No comments found.", text(empty, R.id.empty_view_label));

        main.findViewById(R.id.download).performClick();
        assertEquals("Download not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACommentOpensTheCustomersProfileAndVisits() throws Exception {
        MainActivity main = openComments();
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        comments.getAdapter().getView(4, null, comments).performClick();
        settle();
        CustomerFragment profile = current(main, CustomerFragment.class);
        assertEquals(503, profile.comment_id);
        assertEquals("Asha Patil", text(main, R.id.profile_name));
        assertEquals("9990002222", text(main, R.id.profile_mobile));
        assertEquals("asha@mail.example", text(main, R.id.profile_email));
        assertEquals("3", text(main, R.id.total_visits));
        assertEquals("\"Table was not ready\"", text(main, R.id.comment));
        assertEquals(7, ((LinearLayout) main.findViewById(R.id.customer_qs_layout)).getChildCount());
        assertNotNull(((ImageView) main.findViewById(R.id.profile_image)).getDrawable());

        Spinner visits = (Spinner) main.findViewById(R.id.customer_surveyed_date);
        assertEquals(1, visits.getSelectedItemPosition());
        visits.setSelection(0);
        settle();
        assertEquals("\"Great food and quick service\"", text(main, R.id.comment));
    }

    private static MainActivity openComments() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, "Dining experience");
        loadedPage(main);
        main.findViewById(R.id.img_comment).performClick();
        settle();
        return main;
    }
}
