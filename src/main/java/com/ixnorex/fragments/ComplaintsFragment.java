/*
 * Lists the merchant's complaints from the local ComplaintTable cache, first refreshing that cache
 * from the backend when the device is online. onCreateView posts the merchant and store ids from
 * the "userrecord" preferences. saveComplaints replaces the cached rows with the answer, and
 * showComplaints reads back only the rows that match the status, star and flag controls. Each
 * control change calls showComplaints again, which builds a fresh adapter from the table. Tapping
 * a row replaces this fragment with ComplaintProfileFragment; FormPost is the background POST that
 * both screens share, and statusWords turns status codes into words.
 */
package com.ixnorex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.Constants;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.database.ComplaintTable;
import com.ixnorex.dataobjects.Complaint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The merchant's complaints: fetched from the backend into ComplaintTable when online, then listed
 * from the table through the status, starred and flag filters. A row opens its profile.
 */
public class ComplaintsFragment extends Fragment {

    View complaintsPage;
    ListView complaint_list;
    TextView empty_view;
    Spinner status_filter;
    CheckBox star_filter;
    RadioGroup flag_filter;
    CustomProgressDialog pd;
    SharedPreferences sp;

    public ComplaintsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).menuTypeSelection(new ComplaintsFragment());
        // Both ids are read from these preferences with a default of 0, so a device with no stored
        // merchant or store still posts "0" for them.
        sp = getActivity().getSharedPreferences("userrecord", Context.MODE_PRIVATE);
        pd = new CustomProgressDialog(getContext());

        complaintsPage = inflater.inflate(R.layout.complaints_page, container, false);
        complaint_list = (ListView) complaintsPage.findViewById(R.id.complaint_list);
        empty_view = (TextView) complaintsPage.findViewById(R.id.complaints_empty);
        star_filter = (CheckBox) complaintsPage.findViewById(R.id.star_filter);
        flag_filter = (RadioGroup) complaintsPage.findViewById(R.id.flag_filter);
        status_filter = (Spinner) complaintsPage.findViewById(R.id.status_filter);

        // Position 0 is "All"; position i + 1 is the status code i.
        List<String> statuses = new ArrayList<>();
        statuses.add("All");
        // statusWords reads the same complaint_status array, so the spinner label at position i +
        // 1 and the word shown for code i always match.
        for (String status : getResources().getStringArray(R.array.complaint_status)) {
            statuses.add(status);
        }
        status_filter.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, statuses));
        status_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showComplaints();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        star_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showComplaints();
            }
        });
        flag_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showComplaints();
            }
        });
        complaint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Complaint complaint = (Complaint) parent.getItemAtPosition(position);
                // The cached complaint_id is text and must parse as an int, otherwise parseInt
                // throws here.
                openProfile(Integer.parseInt(complaint.getComplaint_id()));
            }
        });

        // Offline, the list comes straight from whatever the last successful fetch left in the
        // table.
        if (Utilities.getConnectivityStatus(getContext()) == 0) {
            showComplaints();
        } else {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("merchant_id", "" + sp.getInt("merchant_id", 0));
            data.put("store_id", "" + sp.getInt("store_id", 0));
            new FormPost(ServerUrls.COMPLAINTS, data) {
                @Override
                protected void onAnswer(String json) {
                    // The dialog is dismissed before the isAdded check, so it does not stay up
                    // when the answer arrives after the fragment has left.
                    pd.dismiss();
                    if (isAdded()) {
                        // Saving comes first so showComplaints reads the fresh rows; after a
                        // failed or refused fetch it lists the older cache.
                        saveComplaints(json);
                        showComplaints();
                    }
                }
            }.execute();
            pd.show();
            pd.setCanceledOnTouchOutside(false);
        }
        return complaintsPage;
    }

    /**
     * Replaces the cached complaints with the answer's list. A failed call leaves the cache as it
     * was, and success false shows its message.
     */
    private void saveComplaints(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (!root.getBoolean("success")) {
                Toast.makeText(getContext(), root.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray complaints = root.getJSONArray("complaints");
            ComplaintTable table = new ComplaintTable(getContext());
            // The table is cleared before the loop. An empty array empties the cache, and a
            // JSONException from a malformed entry leaves stored only the entries before it.
            table.clearComplaints();
            for (int i = 0; i < complaints.length(); i++) {
                table.insertComplaint(toComplaint(complaints.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key is required: a missing one throws JSONException, which ends saveComplaints.
     * getString also turns numbers into text, so a complaint_id of 12 is stored as "12".
     */
    private static Complaint toComplaint(JSONObject c) throws JSONException {
        Complaint complaint = new Complaint();
        complaint.setComplaint_id(c.getString("complaint_id"));
        complaint.setCustomer_id(c.getString("customer_id"));
        complaint.setCustomer_name(c.getString("customer_name"));
        complaint.setCustomer_status(c.getString("customer_status"));
        complaint.setStore_id(c.getString("store_id"));
        complaint.setStore_name(c.getString("store_name"));
        complaint.setStore_location(c.getString("store_location"));
        complaint.setMerchant_id(c.getString("merchant_id"));
        complaint.setMerchant_status(c.getString("merchant_status"));
        complaint.setStatus_star(c.getString("status_star"));
        complaint.setStatus_flag(c.getString("status_flag"));
        complaint.setReminder_date(c.getString("reminder_date"));
        complaint.setResolved_date(c.getString("resolved_date"));
        complaint.setComplaint_code(c.getString("complaint_code"));
        complaint.setCustom_complaint_subject(c.getString("custom_complaint_subject"));
        complaint.setComplaint_message(c.getString("complaint_message"));
        complaint.setContact_customer_with(c.getString("contact_customer_with"));
        complaint.setConversation_created_at(c.getString("conversation_created_at"));
        complaint.setCreated_at(c.getString("created_at"));
        complaint.setUpdated_at(c.getString("updated_at"));
        return complaint;
    }

    /** Lists the cached complaints that pass the three filters. */
    private void showComplaints() {
        int position = status_filter.getSelectedItemPosition();
        // Position 0 ("All") sends 100 to getComplaints in place of a status code; any other
        // position p sends p - 1, so position 3 sends status 2.
        int status = position > 0 ? position - 1 : 100;
        // An unchecked box does not drop the star filter: it sends STATUS_STAR_INACTIVE, and the
        // table decides what that selects.
        int star = star_filter.isChecked() ? Constants.STATUS_STAR : Constants.STATUS_STAR_INACTIVE;
        // The flag stays STATUS_FLAG_INACTIVE unless the warning or danger button is checked,
        // including when nothing in the group is checked.
        int flag = Constants.STATUS_FLAG_INACTIVE;
        if (flag_filter.getCheckedRadioButtonId() == R.id.flag_warning) {
            flag = Constants.STATUS_WARNING_FLAG;
        } else if (flag_filter.getCheckedRadioButtonId() == R.id.flag_danger) {
            flag = Constants.STATUS_DANGER_FLAG;
        }
        List<Complaint> complaints = new ComplaintTable(getContext()).getComplaints(status, star, flag);

        // A new adapter is built on every filter change, so the list shows the table as it is at
        // that moment rather than an earlier query.
        complaint_list.setAdapter(new ArrayAdapter<Complaint>(getContext(), R.layout.complaint_item, complaints) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; every field is set again below, so no text
                // from an earlier complaint stays in it.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.complaint_item, parent, false);
                Complaint complaint = getItem(position);
                String subject = complaint.getCustom_complaint_subject();
                // A null or empty custom subject falls back to the complaint message, so the
                // subject line is not left blank.
                if (subject == null || subject.isEmpty()) {
                    subject = complaint.getComplaint_message();
                }
                ((TextView) row.findViewById(R.id.complaint_customer)).setText(complaint.getCustomer_name());
                ((TextView) row.findViewById(R.id.complaint_store)).setText(complaint.getStore_name());
                ((TextView) row.findViewById(R.id.complaint_subject)).setText(subject);
                ((TextView) row.findViewById(R.id.complaint_status)).setText(statusWords(getContext(), complaint.getMerchant_status()));
                ((TextView) row.findViewById(R.id.complaint_date)).setText(Utilities.time2AmPm(complaint.getCreated_at()));
                return row;
            }
        });
        // The empty-state text shows only when no cached row passes the filters.
        empty_view.setVisibility(complaints.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openProfile(int complaint_id) {
        Fragment fragment = new ComplaintProfileFragment();
        Bundle args = new Bundle();
        args.putInt("complaint_id", complaint_id);
        fragment.setArguments(args);
        // No back stack entry: MainActivity.onBackPressed sends Back from a profile to the list.
        FragmentManager fragmentManager = getFragmentManager();
        // The two animations are the entering and exiting ones for the replace.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation)
                .replace(R.id.container, fragment).commit();
    }

    /** The words for a Constants status code ("0".."5"); any other text is shown as it is. */
    static String statusWords(Context context, String code) {
        String[] words = context.getResources().getStringArray(R.array.complaint_status);
        try {
            // Code "2" gives words[2]. "-1" or a code past the array's end raises
            // ArrayIndexOutOfBoundsException, and "open" or null raises NumberFormatException; in
            // both cases the code comes back unchanged.
            return words[Integer.parseInt(code)];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return code;
        }
    }

    /**
     * Posts form fields (UTF-8, URL-encoded) and hands the answer to onAnswer on the main thread,
     * or null when the call failed. Used by both complaint screens.
     */
    abstract static class FormPost extends AsyncTask<Void, Void, String> {
        private final String urlStr;
        private final Map<String, String> fields;

        FormPost(String url, Map<String, String> fields) {
            this.urlStr = url;
            this.fields = fields;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // Fields are joined in the map's iteration order, which for the LinkedHashMap
                // callers is insertion order; for example, complaint_id 12 and note "a b&c" become
                // "complaint_id=12&note=a+b%26c".
                String data = "";
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    data += (data.isEmpty() ? "" : "&") + URLEncoder.encode(field.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(Utilities.isNullCheck(field.getValue(), ""), "UTF-8");
                }
                conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setRequestMethod("POST");
                // setDoOutput lets the form be written as the request body, and the writer is
                // flushed and closed before reading, so the whole body goes out first.
                conn.setDoOutput(true);
                conn.setDoInput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                // For an HTTP error status getInputStream throws an IOException, so such answers
                // also come back as null rather than as the error body.
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                String response = "";
                while ((line = rd.readLine()) != null) {
                    // readLine drops line breaks, so the answer is the body's lines joined with
                    // nothing between them.
                    response += line;
                }
                rd.close();
                is.close();
                return response;
            } catch (IOException e) {
                e.printStackTrace();
                // Only I/O failures map to null; the callers treat null as a failed call and leave
                // their screens unchanged.
                return null;
            } finally {
                if (conn != null) {
                    // This runs on success and on failure, so the connection is released either
                    // way.
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // onPostExecute runs on the main thread, so onAnswer may touch views, but it must
            // check isAdded itself because the fragment may have gone by then.
            onAnswer(json);
        }

        protected abstract void onAnswer(String json);
    }
}
