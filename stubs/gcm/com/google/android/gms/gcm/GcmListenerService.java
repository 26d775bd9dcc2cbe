/*
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm), which no registry
 * serves. It is a plain Service with the callback the app overrides; the push service that would
 * call it is not rebuilt, so a run or test hands onMessageReceived the message bundle itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
