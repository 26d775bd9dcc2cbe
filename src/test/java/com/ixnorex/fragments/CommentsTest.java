/*
 * Tests the comments screen that openComments reaches: it logs in, opens the named survey, waits
 * for its report page and taps the comment icon. The tests cover the listing order, pull to
 * refresh, opening a customer's profile from a row, going back, reuse of a row for a comment with
 * no picture in both adapters, and loading further pages on scroll. Tests that need more comments
 * append response lines to DATA and write the saved bytes back in a finally block. scrollToTheEnd
 * moves to the top before the bottom, so each call gives a real scroll change.
 */
package com.ixnorex.fragments;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixnorex.AppTestSupport;
import com.ixnorex.Helper.CustomScrollView;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.adapter.CommentsAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestSupport {

    @Test
    public void commentsListNewestFirstAndPullToRefreshShowsTheFirstPageAgain() throws Exception {
        MainActivity main = openComments("Dining experience");
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        // This survey has six comments. Row 0 is the newest, and the text is shown in quotes.
        assertEquals(6, comments.getAdapter().getCount());
        View newest = comments.getAdapter().getView(0, null, comments);
        assertEquals("Vikram Rao", text(newest, R.id.name));
        assertEquals("\"Slow billing\"", text(newest, R.id.comment));

        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.comment_swipe_refresh_layout));
        // After the refresh there are still six rows, not twelve, so the first page replaces the
        // list instead of being added to it, and the empty view stays empty.
        assertEquals(6, comments.getAdapter().getCount());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.empty_layout_view)).getChildCount());

        main.findViewById(R.id.download).performClick();
        // The download button only shows a toast.
        assertEquals("Download not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACommentOpensTheCustomersProfileAndVisits() throws Exception {
        MainActivity main = openComments("Dining experience");
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        // The row at position 4 holds comment 503.
        comments.getAdapter().getView(4, null, comments).performClick();
        settle();
        CustomerFragment profile = current(main, CustomerFragment.class);
        assertEquals(503, profile.comment_id);
        assertEquals("Asha Patil", text(main, R.id.profile_name));
        assertEquals("9990002222", text(main, R.id.profile_mobile));
        assertEquals("asha@mail.example", text(main, R.id.profile_email));
        assertEquals("3", text(main, R.id.total_visits));
        assertEquals("\"Table was not ready\"", text(main, R.id.comment));
        // This comment's visit has seven question views in the profile.
        assertEquals(7, ((LinearLayout) main.findViewById(R.id.customer_qs_layout)).getChildCount());
        assertNotNull(((ImageView) main.findViewById(R.id.profile_image)).getDrawable());

        Spinner visits = (Spinner) main.findViewById(R.id.customer_surveyed_date);
        // The visits spinner opens at position 1, whose comment is shown above. Selecting position
        // 0 must reload the comment for that other visit.
        assertEquals(1, visits.getSelectedItemPosition());
        visits.setSelection(0);
        settle();
        assertEquals("\"Great food and quick service\"", text(main, R.id.comment));

        // Back from a screen opened over the profile shows it whole again.
        main.findViewById(R.id.support_nav_layout).performClick();
        settle();
        main.onBackPressed();
        settle();
        assertEquals("Asha Patil", text(main, R.id.profile_name));
        assertEquals("3", text(main, R.id.total_visits));
    }

    @Test
    public void backFromACustomersProfileShowsTheCommentsAgain() throws Exception {
        MainActivity main = openComments("Dining experience");
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        comments.getAdapter().getView(0, null, comments).performClick();
        settle();
        // The back stack is popped directly instead of going through the activity's Back handling.
        main.getSupportFragmentManager().popBackStack();
        settle();
        comments = (ListView) main.findViewById(R.id.comments_views);
        assertEquals(6, comments.getAdapter().getCount());
        // The list is looked up again, and it must still hold six rows, newest first, with nothing
        // in the empty view.
        assertEquals("\"Slow billing\"", text(comments.getAdapter().getView(0, null, comments), R.id.comment));
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.empty_layout_view)).getChildCount());
    }

    @Test
    public void aRowReusedForACommentWithoutSelfieShowsNoPicture() throws Exception {
        byte[] data = Files.readAllBytes(DATA.toPath());
        try {
            // The appended comment has no picture and becomes the newest, so it takes row 0 and
            // the earlier newest moves to row 1.
            Files.write(DATA.toPath(), "\nresponse|541|11|0|3|34|2026-12-16 12:00:00||No photo today\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
            MainActivity main = openComments("Dining experience");
            ListView comments = (ListView) main.findViewById(R.id.comments_views);
            // Row 1 has a picture. The settle lets it load before the row is reused.
            View row = comments.getAdapter().getView(1, null, comments);
            settle();
            assertEquals("\"Slow billing\"", text(row, R.id.comment));
            ImageView picture = (ImageView) row.findViewById(R.id.user_pic);
            assertNotNull(picture.getDrawable());
            // The row is passed back as convertView for position 0. The adapter must reuse it and
            // clear the old picture, not leave it showing.
            assertSame(row, comments.getAdapter().getView(0, row, comments));
            assertEquals("\"No photo today\"", text(row, R.id.comment));
            assertNull(picture.getDrawable());

            // the RecyclerView adapter binds the same two comments into one holder
            JSONArray two = new JSONArray().put(comments.getAdapter().getItem(0)).put(comments.getAdapter().getItem(1));
            CommentsAdapter adapter = new CommentsAdapter(main, main, main.getSupportFragmentManager(), two);
            CommentsAdapter.MyCommentHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
            adapter.onBindViewHolder(holder, 1);
            settle();
            assertNotNull(holder.img.getDrawable());
            adapter.onBindViewHolder(holder, 0);
            assertNull(holder.img.getDrawable());
        } finally {
            Files.write(DATA.toPath(), data);
        }
    }

    @Test
    public void backFromACustomersProfileBeforeItsReplyShowsTheCommentsAgain() throws Exception {
        MainActivity main = openComments("Dining experience");
        ListView comments = (ListView) main.findViewById(R.id.comments_views);
        // The profile's request waits behind this task until the user has gone back.
        CountDownLatch reply = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this runnable holds back every task queued
        // after it until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                reply.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        comments.getAdapter().getView(4, null, comments).performClick();
        // Only the main looper is idled, so the profile's view exists while its reply is still
        // held back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(current(main, CustomerFragment.class).getView());
        // Both the latest dialog and the screen are backed out of before the reply is released.
        ShadowDialog.getLatestDialog().onBackPressed();
        main.onBackPressed();
        reply.countDown();
        // The late reply must not break the list: all six comments must still be there.
        settle();
        comments = (ListView) main.findViewById(R.id.comments_views);
        assertEquals(6, comments.getAdapter().getCount());
    }

    @Test
    public void reachingTheEndOfTheCommentsAddsTheNextPageUntilOneIsEmpty() throws Exception {
        byte[] data = Files.readAllBytes(DATA.toPath());
        try {
            StringBuilder more = new StringBuilder("\n");
            for (int i = 0; i < 10; i++) {
                // Ten comments with rising timestamps are added, so "Visit 9" is the newest.
                more.append("response|").append(540 + i).append("|13|0|5|34|2026-11-1").append(i).append(" 12:00:00||Visit ").append(i).append('\n');
            }
            Files.write(DATA.toPath(), more.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            MainActivity main = openComments("Cafe ambience");
            ListView comments = (ListView) main.findViewById(R.id.comments_views);
            CustomScrollView scroll = (CustomScrollView) comments.getParent();
            // The first page shows ten rows. The survey's two earlier comments come on the next
            // page.
            assertEquals(10, comments.getAdapter().getCount());
            WebViewFragment report = current(main, WebViewFragment.class);

            scrollToTheEnd(scroll);
            assertEquals(12, comments.getAdapter().getCount());
            assertEquals("\"Visit 9\"", text(comments.getAdapter().getView(0, null, comments), R.id.comment));
            assertEquals("\"Cosy corner seats\"", text(comments.getAdapter().getView(11, null, comments), R.id.comment));
            // All twelve rows are laid out as children of the list.
            assertEquals(12, comments.getChildCount());

            scrollToTheEnd(scroll);
            // The third page is empty, so the count stays at twelve and nothing is added to the
            // empty view.
            assertEquals(12, comments.getAdapter().getCount());
            assertEquals(0, ((LinearLayout) main.findViewById(R.id.empty_layout_view)).getChildCount());
            assertEquals(30, report.off_set);
            scrollToTheEnd(scroll);
            // off_set reaches 30 after the three fetches and stays there on another scroll, so no
            // fetch follows the empty page.
            assertEquals(30, report.off_set);
        } finally {
            Files.write(DATA.toPath(), data);
        }
    }

    private static void scrollToTheEnd(CustomScrollView scroll) throws Exception {
        // Scrolling to the top first means the next scrollTo always changes position, even when
        // the view is already at the bottom.
        scroll.scrollTo(0, 0);
        // The first child's height is the full content height, so this scrolls to the very end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
    }

    private static MainActivity openComments(String survey) throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        openSurvey(main, survey);
        loadedPage(main);
        main.findViewById(R.id.img_comment).performClick();
        settle();
        return main;
    }
}
