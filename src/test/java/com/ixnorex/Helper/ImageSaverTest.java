/*
 * Checks ImageSaver, an AsyncTask given a server path and a file name, against the test data.
 * While no response carries the selfie path, nothing is written under the images folder on
 * external storage. After a response line with that path is appended, a second run saves a
 * non-empty file. The data file is restored in a finally block.
 */
package com.ixnorex.Helper;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.ixnorex.AppTestSupport;
import com.ixnorex.LoginActivity;
import com.ixnorex.custom.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest extends AppTestSupport {

    /** No screen asks the images host for a path it lacks, so the task is started directly. */
    @Test
    public void anImageTheServerLacksIsFetchedOnceTheServerHasIt() throws Exception {
        // Granting the storage write permission first means a missing file can only come from the
        // server lacking the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A LoginActivity is set up only to give the task an Activity.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        File saved = new File(new File(Environment.getExternalStorageDirectory(), ServerUrls.imagesUri), "r541.png");
        new ImageSaver(activity).execute("selfies/r541.png", "r541.png");
        settle();
        // The first run must leave no file at all, not even an empty one.
        assertFalse(saved.exists());

        byte[] data = Files.readAllBytes(DATA.toPath());
        try {
            // once a response carries the selfie, the images host serves it
            Files.write(DATA.toPath(), "\nresponse|541|11|0|3|34|2026-12-16 12:00:00|selfies/r541.png|\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
            new ImageSaver(activity).execute("selfies/r541.png", "r541.png");
            settle();
        } finally {
            Files.write(DATA.toPath(), data);
        }
        // The size is checked after the data is restored, since the file was already written by
        // then.
        assertTrue(saved.length() > 0);
    }
}
