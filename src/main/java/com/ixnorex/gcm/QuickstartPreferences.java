/*
 * Holds two public string constants that other classes refer to by name.
 */
package com.ixnorex.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
