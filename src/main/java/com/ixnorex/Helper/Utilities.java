package com.ixnorex.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens and tables. Timestamps are "yyyy-MM-dd HH:mm:ss" in local
 * time, the form the server sends and SQLite's own datetime text.
 */
public class Utilities {

    private static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss";

    public static int isNullCheck(int value) {
        return value;
    }

    public static String isNullCheck(String value, String def) {
        return value == null ? def : value;
    }

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(TIMESTAMP, Locale.US).format(date);
    }

    public static String current_time() {
        return formatDate(new Date());
    }

    /**
     * null, "" and the JSON text "null" give null rather than an error, because surveys are
     * stored with an empty updated_at.
     */
    public static Date convertString2Date(String value) throws ParseException {
        if (value == null || value.trim().isEmpty() || value.equals("null")) {
            return null;
        }
        return new SimpleDateFormat(TIMESTAMP, Locale.US).parse(value);
    }

    /**
     * A label such as "5 minutes ago" or "2 days ago", or "" when the time is missing or does not
     * parse.
     */
    public static String getRelativeTime(String timestamp) {
        try {
            Date date = convertString2Date(timestamp);
            if (date == null) {
                return "";
            }
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * "2017-05-12 15:45:00" gives "12 May 2017, 03:45 PM". Text that does not parse is returned as
     * it is.
     */
    public static String time2AmPm(String timestamp) {
        try {
            Date date = convertString2Date(timestamp);
            return date == null ? timestamp : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return timestamp;
        }
    }

    public static String firstLetterUppercase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String nameCapitalise(String name) {
        String[] words = name.split(" ");
        StringBuilder capitalised = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                capitalised.append(" ");
            }
            capitalised.append(firstLetterUppercase(words[i]));
        }
        return capitalised.toString();
    }

    /**
     * 0 when there is no connected network, otherwise the network type plus one (1 for mobile, 2
     * for Wi-Fi).
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() + 1;
    }

    public static boolean internetStatus(Context context) {
        return getConnectivityStatus(context) != 0;
    }
}
