/*
 * Shows one complaint fetched by the id in its arguments and lets the merchant post a reply, a
 * note or a new reminder date for it. loadDetails posts the id, and showDetails fills the fields
 * and rebuilds the conversation and note lists from the answer. The reply button, the note button
 * and the reminder watcher all go through sendAction. sendAction posts one extra field and, on
 * success, calls loadDetails again so the screen shows what was saved. shownReminder is shared by
 * showDetails and the watcher, so filling in the loaded date is not taken for a user's change.
 */
package com.ixnorex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomDatePicker;
import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One complaint from complaint-details: its fields, conversation and notes. The merchant can reply
 * to the customer, save a private note and set a reminder date; after each the profile reloads.
 */
public class ComplaintProfileFragment extends Fragment {

    View profilePage;
    TextView profile_customer, profile_store, profile_status, profile_subject, profile_message, profile_created, reminder_date;
    LinearLayout conversation_layout, notes_layout;
    EditText reply_input, note_input;
    CustomProgressDialog pd;
    /**
     * Read from the "complaint_id" argument in onCreate; with no arguments it stays 0, and 0 is
     * then the id every post sends.
     */
    int complaint_id;
    // The reminder the backend last reported; the watcher sends only dates that differ from it.
    String shownReminder = "";

    public ComplaintProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            complaint_id = getArguments().getInt("complaint_id");
        }
        pd = new CustomProgressDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).menuTypeSelection(new ComplaintProfileFragment());

        profilePage = inflater.inflate(R.layout.complaint_profile, container, false);
        profile_customer = (TextView) profilePage.findViewById(R.id.profile_customer);
        profile_store = (TextView) profilePage.findViewById(R.id.profile_store);
        profile_status = (TextView) profilePage.findViewById(R.id.profile_status);
        profile_subject = (TextView) profilePage.findViewById(R.id.profile_subject);
        profile_message = (TextView) profilePage.findViewById(R.id.profile_message);
        profile_created = (TextView) profilePage.findViewById(R.id.profile_created);
        reminder_date = (TextView) profilePage.findViewById(R.id.reminder_date);
        conversation_layout = (LinearLayout) profilePage.findViewById(R.id.conversation_layout);
        notes_layout = (LinearLayout) profilePage.findViewById(R.id.notes_layout);
        reply_input = (EditText) profilePage.findViewById(R.id.reply_input);
        note_input = (EditText) profilePage.findViewById(R.id.note_input);

        // Both buttons post the current text as it is and pass their own EditText, so sendAction
        // can clear it after a success.
        profilePage.findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction(ServerUrls.STORE_CONVERSATION, "message", reply_input.getText().toString(), reply_input);
            }
        });
        profilePage.findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction(ServerUrls.SAVE_NOTE, "note", note_input.getText().toString(), note_input);
            }
        });
        reminder_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a date changes reminder_date's text, so the post happens in the watcher
                // below, not here.
                new CustomDatePicker(reminder_date).show(getFragmentManager(), "reminder_date_picker");
            }
        });
        // The picker writes "yyyy-MM-dd" into reminder_date; showing the loaded date does not send.
        reminder_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the backend reported one date and the user picks another, the new text
                // differs and is posted. The reload then sets shownReminder to the backend's value
                // before it sets the same text, so the check fails, nothing is sent again and the
                // reload cannot loop.
                if (!s.toString().equals(shownReminder)) {
                    // The input is null because the date sits in a TextView that the picker fills,
                    // so there is nothing to clear after a success.
                    sendAction(ServerUrls.REMINDER_STATUS, "reminder_date", s.toString(), null);
                }
            }
        });

        loadDetails();
        return profilePage;
    }

    private void loadDetails() {
        // A status of 0 from Utilities.getConnectivityStatus counts as offline: only a toast
        // appears, and the fields keep whatever they showed before.
        if (Utilities.getConnectivityStatus(getContext()) == 0) {
            Toast.makeText(getContext(), "No Internet Access", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("complaint_id", "" + complaint_id);
        new ComplaintsFragment.FormPost(ServerUrls.COMPLAINT_DETAILS, data) {
            @Override
            protected void onAnswer(String json) {
                // The dialog is dismissed even when the fragment has gone. The views are touched
                // only while it is added, since getContext returns null after detaching.
                pd.dismiss();
                if (isAdded()) {
                    showDetails(json);
                }
            }
        }.execute();
        // execute only queues the background post, so the dialog is still shown before onAnswer
        // can run on the main thread.
        pd.show();
        pd.setCanceledOnTouchOutside(false);
    }

    private void showDetails(String json) {
        // Null means FormPost's call failed; the screen is left unchanged and no message appears.
        if (json == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (!root.getBoolean("success")) {
                Toast.makeText(getContext(), root.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // getString throws for any missing key, so one absent field stops the filling there,
            // and the later fields and lists keep their old content.
            JSONObject c = root.getJSONObject("complaint");
            profile_customer.setText(c.getString("customer_name"));
            profile_store.setText(c.getString("store_name") + ", " + c.getString("store_location"));
            profile_status.setText(ComplaintsFragment.statusWords(getContext(), c.getString("merchant_status")));
            profile_subject.setText(c.getString("custom_complaint_subject"));
            profile_message.setText(c.getString("complaint_message"));
            profile_created.setText(Utilities.time2AmPm(c.getString("created_at")));
            // shownReminder must be set before setText. The watcher compares against it, and in
            // the other order showing the loaded date would post it back to REMINDER_STATUS.
            shownReminder = c.getString("reminder_date");
            reminder_date.setText(shownReminder);

            // Clearing before adding keeps each reload after an action from appending a second
            // copy of every message.
            conversation_layout.removeAllViews();
            JSONArray conversation = root.getJSONArray("conversation");
            for (int i = 0; i < conversation.length(); i++) {
                JSONObject m = conversation.getJSONObject(i);
                // Each line is the sender text passed through Utilities.firstLetterUppercase, then
                // ": " and the message.
                addEntry(conversation_layout, Utilities.firstLetterUppercase(m.getString("sender")) + ": " + m.getString("message"), m.getString("created_at"));
            }
            notes_layout.removeAllViews();
            JSONArray notes = root.getJSONArray("notes");
            for (int i = 0; i < notes.length(); i++) {
                JSONObject n = notes.getJSONObject(i);
                addEntry(notes_layout, n.getString("note"), n.getString("created_at"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addEntry(LinearLayout layout, String text, String time) {
        TextView entry = new TextView(getContext());
        entry.setPadding(0, 8, 0, 8);
        // Each entry holds two lines: the text, then its created_at value as formatted by
        // Utilities.time2AmPm.
        entry.setText(text + "\n" + Utilities.time2AmPm(time));
        layout.addView(entry);
    }

    /**
     * Posts one action for this complaint, shows the backend's message, and on success clears the
     * input it came from and reloads the profile.
     */
    private void sendAction(String url, String field, String value, final EditText input) {
        if (Utilities.getConnectivityStatus(getContext()) == 0) {
            Toast.makeText(getContext(), "No Internet Access", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("complaint_id", "" + complaint_id);
        // The value goes out as typed, so an empty reply or note is still posted, and the
        // backend's answer decides whether it counts.
        data.put(field, value);
        new ComplaintsFragment.FormPost(url, data) {
            @Override
            protected void onAnswer(String json) {
                // Unlike loadDetails, a failed post shows no toast at all; a detached fragment
                // also returns here, before any view is touched.
                if (json == null || !isAdded()) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(json);
                    // The message is shown whatever success says, so a refusal also reaches the
                    // user. A missing "success" key throws after this toast, and then nothing is
                    // cleared or reloaded.
                    Toast.makeText(getContext(), root.optString("message"), Toast.LENGTH_SHORT).show();
                    if (root.getBoolean("success")) {
                        if (input != null) {
                            input.setText("");
                        }
                        loadDetails();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
