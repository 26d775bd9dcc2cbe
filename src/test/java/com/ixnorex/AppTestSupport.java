package com.ixnorex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: the backend replacement on a copy of its data file, signing in
 * through LoginActivity, and waiting for the app's AsyncTasks and main looper to settle.
 */
public abstract class AppTestSupport {

    static final String EMAIL = "ravi@ixnorex.example";
    static final String PASSWORD = "secret1";
    static final File DATA = new File("target/test-data.txt");

    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("backend.data") == null) {
            Files.copy(new File("stubs/backend/data.txt").toPath(), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("backend.data", DATA.getPath());
        }
        Backend.start();
    }

    /** Runs queued AsyncTasks to their end and delivers their results, until nothing is left. */
    static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in through the login screen and returns the MainActivity it hands over to. */
    static MainActivity login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        settle();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        return main;
    }

    static <T extends Fragment> T current(MainActivity main, Class<T> type) {
        Fragment f = main.getFragment();
        return type.cast(f);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Activity started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
