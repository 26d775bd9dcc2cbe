/*
 * Endpoint addresses for the survey and complaint back end, kept as static strings; the later
 * groups are built by joining a path onto BASE_URL, and the image fields give a base address plus
 * path segments for image files.
 */
package com.ixnorex.custom;

public class ServerUrls {

    public static final String STORES_LIST_URL = "https://www.survey-host.example/merchant/public/api/user/stores-surveys";
    public static final String USER_RESULT_Url = "https://www.survey-host.example/merchant/public/api/user/user-results";
    /**
     * Unlike the other endpoints, this one already carries a fixed token query parameter, so
     * anything appended to it has to start with "&" rather than "?".
     */
    public static final String WEBVIEW_URL = "https://www.survey-host.example/merchant/public/api/survey/charts?token=YWN0aXZlVG9rZW4=";
    public static final String LoginUrl = "https://www.survey-host.example/merchant/public/api/user/reporting-login";
    public static final String Customer_Comments = "https://www.survey-host.example/merchant/public/api/user/survey-comments";
    public static final String Customer_Comment_Details = "https://www.survey-host.example/merchant/public/api/user/comment-details";
    public static final String Store_Survey_Results = "https://www.survey-host.example/merchant/public/api/user/store-survey-results";
    public static final String Store_Survey_Compare = "https://www.survey-host.example/merchant/public/api/user/store-compare-list";

    /**
     * BASE_URL ends in a slash and each path joined below starts without one, so every
     * concatenation yields exactly one separator.
     */
    public static final String BASE_URL = "https://www.survey-host.example/merchant/public/api/";
    public static final String COMPLAINTS = BASE_URL + "complaint/complaint-list";
    public static final String REMINDER_STATUS = BASE_URL + "complaint/set-reminder-status";
    public static final String COMPLAINT_DETAILS = BASE_URL + "complaint/complaint-details";
    public static final String SAVE_NOTE = BASE_URL + "complaint/save-note";
    public static final String STORE_CONVERSATION = BASE_URL + "complaint/store-conversation";
    public static final String PARTICIPANTS_DETAILS = BASE_URL + "survey/participants-details";

    /**
     * These fields are not final, so code elsewhere can reassign them at runtime, unlike the two
     * constant groups above.
     */
    public static String Feedbuck_Get_Surveys = BASE_URL + "survey/get-survey";
    public static String Feedbuck_Get_Surveys_IDS = BASE_URL +"survey/get-survey-ids";
    public static String Feedbuck_Get_Surveys_DATA = BASE_URL + "survey/get-survey-data";
    public static String feedbuck_answers = BASE_URL + "survey/store-survey-answers";
    public static String imagesBaseUrl = "http://images-bucket.example/";
    /**
     * imagesUri and imagesGetUri hold the same path segment.
     */
    public static String imagesUri = "/com.feedbuck/" ;
    public static String imagesGetUri = "/com.feedbuck/";

}
