/*
 * Shared constants: complaint status codes, star and flag codes, two string keys, complaint
 * categories with their sub-category lists, and question-type codes held as strings.
 */
package com.ixnorex.custom;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Status codes 0 to 5; ComplaintTable compares its merchant_status column against numbers of
     * this kind.
     */
    public static final int Pending = 0,
            Waiting_for_customer_reply = 1,
            Not_Fully_Resolved = 2,
            Not_Resolved = 3,
            Resolved = 4,
            Escalated = 5;

    /**
     * The two INACTIVE codes sit apart from the active star and flag codes (1 to 3), and
     * ComplaintTable treats them as "no filter" rather than as a value to match.
     */
    public static final int STATUS_STAR_INACTIVE = 4;
    public static final int STATUS_FLAG_INACTIVE = 5;
    public static final int STATUS_STAR = 1;
    public static final int STATUS_WARNING_FLAG = 2;
    public static final int STATUS_DANGER_FLAG = 3;


    final static public String COMPLAINT_ID = "COMPLAINT_ID";
    final static public String COMPLAINT_PROFILE = "COMPLAINT_PROFILE";

    static List<String> OTHERS = new ArrayList<String>() {
        {
            add(0, "Other");
        }
    };
    static List<String> SERVICE = new ArrayList<String>() {
        {
            add(0, "Other");
            add(1, "Bad Quality");
            add(2, "Bad Response");
            // Inserting at index 2 a second time shifts "Bad Response" to index 3, so the final
            // order is Other, Bad Quality, Late, Bad Response.
            add(2, "Late");
        }
    };

    static List<String> Environment = new ArrayList<String>() {
        {
            add(0, "Other");
            add(1, "Bad");
            add(2, "Bad Response");
            // The same shift happens here: the list ends as Other, Bad, Non Spacious, Bad
            // Response.
            add(2, "Non Spacious");
        }
    };


    public static final List<String> CATEGORIES = new ArrayList<String>() {
        {
            add(0, "Other");
            add(1, "Service");
            add(2, "Environment");
        }
    };
    /**
     * Entry i holds the sub-categories of CATEGORIES entry i, so the two lists must keep the same
     * order.
     */
    public static final List<List<String>> SUB_CATEGORIES = new ArrayList<List<String>>() {
        {
            add(0, OTHERS);
            add(1, SERVICE);
            add(2, Environment);
        }
    };

    public static final String TYPE_LIKE = "1";
    public static final String TYPE_AGREE = "2";
    public static final String TYPE_MULTIPLE = "3";
    public static final String TYPE_IMAGE = "4";
    public static final String TYPE_RATING = "5";
    public static final String TYPE_STAR = "6";
    public static final String TYPE_SMILEY = "7";
    public static final String TYPE_NUMBER_10 = "8";
    public static final String TYPE_RADIO = "9";
    public static final String TYPE_YES = "0";
    public static final String TYPE_NUMBERS_5 = "10";


}
