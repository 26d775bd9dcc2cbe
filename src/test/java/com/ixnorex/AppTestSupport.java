package com.ixnorex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.dataobjects.Survey;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: the backend replacement on a copy of its data file, signing in
 * through LoginActivity, opening a survey's report, and waiting for the app's AsyncTasks and main
 * looper to settle.
 */
public abstract class AppTestSupport {

    public static final String EMAIL = "ravi@ixnorex.example";
    public static final String PASSWORD = "secret1";
    public static final File DATA = new File("target/test-data.txt");

    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("backend.data") == null) {
            Files.copy(new File("stubs/backend/data.txt").toPath(), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("backend.data", DATA.getPath());
        }
        Backend.start();
    }

    /** Runs queued AsyncTasks to their end and delivers their results, until nothing is left. */
    public static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in through the login screen and returns the MainActivity it hands over to. */
    public static MainActivity login(String user, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        settle();
        MainActivity main = (MainActivity) started(login, MainActivity.class);
        settle();
        return main;
    }

    /** Taps the survey list's row with this title and returns the report it opens. */
    public static Fragment openSurvey(MainActivity main, String title) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.survey_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Survey) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        settle();
        return main.getFragment();
    }

    /** The charts URL the report loaded, after the renderer has finished the page. */
    public static String loadedPage(MainActivity main) {
        WebView web = (WebView) main.findViewById(R.id.surveyReportWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    /** What a user's pull on this layout does: its refresh listener runs, then the app settles. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The app's own lines behind each database cursor, or cursor window, that is still open. */
    public static List<String> openCursors() {
        List<String> sites = new ArrayList<>();
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            boolean cursor = false;
            for (StackTraceElement frame : open.getStackTrace()) {
                if (frame.getClassName().equals("android.database.AbstractCursor")) {
                    cursor = true;
                } else if (cursor && frame.getClassName().startsWith("com.ixnorex.")) {
                    sites.add(frame.toString());
                    break;
                }
            }
        }
        return sites;
    }

    public static <T extends Fragment> T current(MainActivity main, Class<T> type) {
        return type.cast(main.getFragment());
    }

    public static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Activity started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
