/*
 * Downloads one server image into a folder on external storage as an AsyncTask. execute takes the
 * server-relative path and the local file name. doInBackground first checks the write-storage
 * permission: if it is missing, it asks for it on the UI thread and skips the download.
 * downloadImagesToSdCard makes the folder through createDirIfNotExists, keeps any file already
 * present, and streams the HTTP body into a new file. When built with an ImageView and a uri,
 * onPostExecute points that view at the uri.
 */
package com.ixnorex.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixnorex.custom.ServerUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSaver extends AsyncTask<String, Void, Bitmap> {

    Activity activity;
    String imageuri;
    /**
     * Only the three-argument constructor sets imageView and imageuri. With the one-argument
     * constructor, onPostExecute changes nothing.
     */
    ImageView imageView = null;

    public ImageSaver(Activity activity){
        this.activity = activity;
    }

    public ImageSaver(Activity activity, View imgview, String uri){
        this.imageView = (ImageView) imgview;
        this.imageuri = uri;
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // The request shows a dialog, so it runs on the main thread; without the permission there
        // is nothing to save to, so this image is skipped.
        if(!isStoragePermissionGranted()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestPermission();
                }
            });
            return null;
        }
        // execute needs at least two arguments. strings[0] is appended to
        // ServerUrls.imagesBaseUrl, and strings[1] is the file name inside ServerUrls.imagesUri.
        downloadImagesToSdCard(strings[0],strings[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(imageView!=null){
            imageView.setImageURI(Uri.parse(imageuri));
            // The second call leaves the view on imageuri resolved under the external storage
            // root. It is concatenated with no separator, so imageuri is expected to start with
            // one.
            imageView.setImageURI(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + imageuri));
        }

        super.onPostExecute(bitmap);
    }

    private void downloadImagesToSdCard(String imagePath, String fileName)
    {
        HttpURLConnection httpConn = null;
        FileOutputStream fos = null;
        try
        {
            URL url = new URL(ServerUrls.imagesBaseUrl+imagePath);
            File myDir = new File(Environment.getExternalStorageDirectory(), ServerUrls.imagesUri);
            // The folder is resolved against the same external root as myDir, so a true result
            // means a path exists at myDir.
            if(createDirIfNotExists(ServerUrls.imagesUri)){
                File file = new File (myDir, fileName);

                // A name already on disk is never fetched again.
                if(!file.exists()){
                    InputStream is = null;
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                    } else {
                        // No file is made, so a later run tries again.
                        return;
                    }

                    fos = new FileOutputStream(file);

                    // totalSize appears only in the log line and is -1 when the server sends no
                    // Content-Length.
                    int totalSize = httpConn.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 1024 bytes is written as it arrives.
                    while ( (bufferLength = is.read(buffer)) > 0 ) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                    }
                    Log.i("Progress:","downloadedSize:"+downloadedSize+"----totalSize:"+ totalSize);
                    Log.d("test", "Image Saved in sdcard..");
                }
            }
        }
        catch(IOException io)
        {
            // Failures are only logged; the task still returns null and onPostExecute runs as
            // usual.
            Log.d("test", "IImage Save failed..");
            io.printStackTrace();
        }
        catch (Exception e) {
            Log.d("test", "Image Save failed..");
            e.printStackTrace();

        }
        finally
        {
            // The finally block runs on every path, including the early return for a non-OK
            // status, so the stream is closed and the connection dropped.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    private boolean createDirectry(File myDir)
    {
        if (!myDir.exists()) {
            if (myDir.isDirectory())
            {
                return true;
            }
            if (myDir.delete())
            {
                createDirectry(myDir);
            }
        } else {
            createDirectry(myDir);
        }
        return false;
    }


    /**
     * Below API 23 the install-time grant is all that applies, so it returns true; from API 23 on
     * it checks the runtime grant.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            System.out.println("Permission is granted");
            return true;
        }
    }


    /**
     * When the system says a rationale is due, an explanation dialog is shown first and the
     * request is sent only after Done; otherwise the request is sent at once. The outcome reaches
     * the activity's permission callback with request code 0.
     */
    private void requestPermission() {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage("Please Grant Permission to Store Images in SD-CARD")
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(  activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0 );
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(  activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0 );
        }
    }







    /**
     * Returns true when the path under external storage already exists or mkdirs succeeds, and
     * false only when mkdirs fails. An existing path is not checked for being a directory. If
     * mkdirs succeeds but the result is not a directory, the path is deleted and created again,
     * and the retry's result is ignored.
     */
    public static boolean createDirIfNotExists(String path)
    {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
            else
            {
                if (!file.isDirectory())
                {
                    file.delete();
                    createDirIfNotExists(path);
                }
            }
        }
        return ret;
    }


}
