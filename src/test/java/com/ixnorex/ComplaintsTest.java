/*
 * Robolectric tests for the complaints feature, driven through the real views after login. The
 * drawer opens the list, and rows() flattens each adapter row into one string so whole rows can be
 * compared. Other tests drive the filters, the profile screen with its reply, note and reminder,
 * and push notifications. One test checks that the database table classes leave no cursor open
 * after a login, a filtered list and a direct comments insert and read. push() builds a
 * notification payload and entries() reads the text children of a layout.
 */
package com.ixnorex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorex.Helper.CustomDatePicker;
import com.ixnorex.database.CommentsTable;
import com.ixnorex.dataobjects.Comment;
import com.ixnorex.fragments.ComplaintProfileFragment;
import com.ixnorex.fragments.ComplaintsFragment;
import com.ixnorex.gcm.MyGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest extends AppTestSupport {

    /** Opens the list through the drawer's Complaints row. */
    static ComplaintsFragment openList(MainActivity main) throws Exception {
        // The Complaints row lives in header view 0 of the navigation drawer, so the click goes to
        // that header rather than to a menu item.
        main.navigationView.getHeaderView(0).findViewById(R.id.complaint_nav_layout).performClick();
        settle();
        return current(main, ComplaintsFragment.class);
    }

    /** Each listed row as "customer | store | subject | status | date". */
    static List<String> rows(ComplaintsFragment list) {
        ListView view = (ListView) list.getView().findViewById(R.id.complaint_list);
        List<String> rows = new ArrayList<>();
        // getView gets a null convertView, so each row is inflated fresh and no recycled view
        // carries text from another position.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            rows.add(text(row, R.id.complaint_customer) + " | " + text(row, R.id.complaint_store) + " | "
                    + text(row, R.id.complaint_subject) + " | " + text(row, R.id.complaint_status) + " | " + text(row, R.id.complaint_date));
        }
        return rows;
    }

    @Test
    public void listShowsTheMerchantsComplaintsNewestFirst() throws Exception {
        List<String> rows = rows(openList(login(EMAIL, PASSWORD)));
        // Six complaints belong to this merchant, newest first; rows 2 and 5 are matched by
        // substring so their dates are left out of the check.
        assertEquals(6, rows.size());
        assertEquals("Asha Patil | Spice Garden Cafe | Wrong bill | Not fully resolved | 02 Dec 2026, 02:00 PM", rows.get(0));
        assertTrue(rows.get(2), rows.get(2).contains("Spice Garden Express | Dirty table | Waiting for customer reply |"));
        assertTrue(rows.get(5), rows.get(5).contains("Spice Garden Express | Too noisy | Not resolved |"));
    }

    @Test
    public void filtersNarrowTheList() throws Exception {
        ComplaintsFragment list = openList(login(EMAIL, PASSWORD));
        View page = list.getView();
        Spinner status = (Spinner) page.findViewById(R.id.status_filter);
        // Position 6 of the status spinner is Escalated, which only one complaint has.
        status.setSelection(6); // Escalated
        settle();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("Rude staff"));
        // Back to position 0 so the star and flag filters below act on the whole list.
        status.setSelection(0);
        settle();
        // The counts trace the combination: the star filter leaves 3 rows, the danger flag narrows
        // them to 1, and after a second star click and the warning flag 2 rows remain.
        page.findViewById(R.id.star_filter).performClick();
        assertEquals(3, rows(list).size());
        page.findViewById(R.id.flag_danger).performClick();
        assertEquals(1, rows(list).size());
        page.findViewById(R.id.star_filter).performClick();
        page.findViewById(R.id.flag_warning).performClick();
        assertEquals(2, rows(list).size());
        // The empty-state view stays hidden while rows remain and becomes visible once the filters
        // leave none.
        assertEquals(View.GONE, page.findViewById(R.id.complaints_empty).getVisibility());
        status.setSelection(5); // Resolved, never flagged
        settle();
        assertEquals(0, rows(list).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.complaints_empty).getVisibility());
    }

    /** Login (merchant, stores), the survey list (store names), the complaints sync and a filter;
     * the comments table has no screen, so it is called directly. */
    @Test
    public void tablesCloseEveryCursorTheyOpen() throws Exception {
        ComplaintsFragment list = openList(login(EMAIL, PASSWORD));
        ((Spinner) list.getView().findViewById(R.id.status_filter)).setSelection(6);
        settle();
        assertEquals(1, rows(list).size());
        // The comments table is built on the application context because no screen uses it.
        CommentsTable comments = new CommentsTable(RuntimeEnvironment.getApplication());
        Comment comment = new Comment();
        comment.setId(31);
        comment.setUserId(9);
        comment.setComment("Quick service");
        comments.insertComment(comment);
        assertEquals("Quick service", comments.getComments(9).get(0).getComment());

        List<String> open = new ArrayList<>();
        // Only lines naming one of the five table classes are kept, so cursors opened elsewhere
        // cannot fail the test.
        for (String line : openCursors()) {
            if (line.matches("com\\.ixnorex\\.database\\.(Customer|Comments|Complaint|Merchant|Stores)Table\\..*")) {
                open.add(line);
            }
        }
        // Comparing with an empty list puts any leaking lines into the failure message.
        assertEquals(Collections.emptyList(), open);
    }

    @Test
    public void profileShowsTheComplaintAndTakesReplyNoteAndReminder() throws Exception {
        MainActivity main = login(EMAIL, PASSWORD);
        ListView view = (ListView) openList(main).getView().findViewById(R.id.complaint_list);
        // performItemClick with a null view at position 2 picks the third row, the same one the
        // list test matches.
        view.performItemClick(null, 2, 0); // 602, Dirty table
        settle();
        View page = current(main, ComplaintProfileFragment.class).getView();
        assertEquals("Spice Garden Express, Koregaon Park", text(page, R.id.profile_store));
        assertEquals("Waiting for customer reply", text(page, R.id.profile_status));
        assertEquals("Vikram Rao", text(page, R.id.profile_customer));
        assertEquals("Dirty table", text(page, R.id.profile_subject));
        assertEquals("2026-10-15", text(page, R.id.reminder_date));
        String conversation = entries(page, R.id.conversation_layout);
        assertTrue(conversation, conversation.startsWith("Customer: The table was not cleaned"));
        assertTrue(conversation, conversation.contains("Store: Sorry about that."));
        assertTrue(entries(page, R.id.notes_layout).startsWith("Asked the floor manager to check."));

        ((EditText) page.findViewById(R.id.reply_input)).setText("Table 12 has been cleaned.");
        page.findViewById(R.id.reply_send).performClick();
        settle();
        page.findViewById(R.id.note_save).performClick(); // empty note: refused with the backend's message
        settle();
        ((EditText) page.findViewById(R.id.note_input)).setText("Follow up on Friday.");
        page.findViewById(R.id.note_save).performClick();
        settle();
        page.findViewById(R.id.reminder_date).performClick();
        settle();
        // The reminder field opens a CustomDatePicker under this tag, and calling onDateSet
        // directly sets the date without the dialog's buttons.
        CustomDatePicker picker = (CustomDatePicker) main.getSupportFragmentManager().findFragmentByTag("reminder_date_picker");
        // Months are zero-based, so month 0 appears as 01 in the reminder field below.
        picker.onDateSet(null, 2027, 0, 9);
        settle();

        // The current profile view is looked up again before the checks instead of reusing the
        // earlier reference.
        page = current(main, ComplaintProfileFragment.class).getView();
        assertTrue(entries(page, R.id.conversation_layout).contains("Store: Table 12 has been cleaned."));
        assertTrue(entries(page, R.id.notes_layout).contains("Follow up on Friday."));
        assertEquals("2027-01-09", text(page, R.id.reminder_date));
        // An empty reply input shows the field is cleared after a send.
        assertEquals("", text(page, R.id.reply_input));

        // Back returns to the unfiltered list, which still holds all six complaints.
        main.onBackPressed();
        settle();
        assertEquals(6, rows(current(main, ComplaintsFragment.class)).size());
    }

    @Test
    public void pushPostsANotificationThatOpensTheNewestComplaint() throws Exception {
        login(EMAIL, PASSWORD);
        // setupService creates the listener service with no screen, and two pushes are delivered
        // in order.
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        service.onMessageReceived("gcm", push("601", "Late order"));
        service.onMessageReceived("gcm", push("603", "Rude staff"));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 shows the later push, 603, so the second message is the one
        // displayed.
        Notification n = shadowOf(nm).getNotification(0);
        // contentView is a RemoteViews; apply inflates it against the application context so its
        // text views can be read.
        View content = n.contentView.apply(app, null);
        assertEquals("Spice Garden", text(content, R.id.store_name));
        assertEquals("Rude staff", text(content, R.id.complaint_text));

        // The pending intent is unwrapped to its saved Intent and started as a new MainActivity,
        // which must land on the newest complaint's profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        settle();
        View page = current(main, ComplaintProfileFragment.class).getView();
        assertEquals("Rude staff", text(page, R.id.profile_subject));
        assertEquals("Escalated", text(page, R.id.profile_status));
    }

    /**
     * Builds the data bundle of a complaint push with text, id, store name and time; only id and
     * text vary between calls.
     */
    static Bundle push(String id, String complaint) {
        Bundle data = new Bundle();
        data.putString("complaint", complaint);
        data.putString("complaint_id", id);
        data.putString("store_name", "Spice Garden");
        data.putString("complaint_time", "2026-12-06 10:00:00");
        return data;
    }

    /**
     * Joins the text of each child of the given layout, one per line; every child must be a
     * TextView or the cast fails.
     */
    static String entries(View page, int layout) {
        LinearLayout entries = (LinearLayout) page.findViewById(layout);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < entries.getChildCount(); i++) {
            all.append(((TextView) entries.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }
}
