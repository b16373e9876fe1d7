/*
 * Holds the shared state and flow for an image pick: a permission check, then the subclass's
 * launch, then a UCrop crop of imageUri into a newly named output file, then the result or cancel
 * callback. TempActivity drives it, calling setActivity first so that permission requests, the
 * crop start and finish all act on that screen. The setters return this, so options can be chained
 * before start.
 */
package com.obnoria.imagepicker;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obnoria.R;
import com.obnoria.imagepicker.ImagePicker.CancelCallback;
import com.obnoria.imagepicker.ImagePicker.ResultCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PickerBase {

    protected Activity activity;
    protected ResultCallback resultCallback;
    protected CancelCallback cancelCallback;

    private String filePrefix;
    /**
     * True by default, so each output name gets a time suffix unless it is turned off.
     */
    private boolean useTimestamp = true;
    private int color;
    private String folder = null;

    protected Uri imageUri;
    private UCrop cropper;

    public PickerBase(Activity activity) {
        this.activity = activity;
        // The defaults are the app name as file prefix and the theme's primary color for the crop
        // screen bars.
        this.filePrefix = activity.getString(R.string.app_name);
        this.color = ContextCompat.getColor(activity, R.color.colorPrimary);
    }

    public PickerBase setColor(int color) {
        this.color = color;
        return this;
    }

    public PickerBase setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PickerBase setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
        return this;
    }

    public PickerBase setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
        return this;
    }

    public PickerBase setFilePrefix(String prefix) {
        this.filePrefix = prefix;
        return this;
    }

    public PickerBase setTimestamp(boolean withTimestamp) {
        this.useTimestamp = withTimestamp;
        return this;
    }

    protected abstract void launch();

    /**
     * UCrop.getOutput reads the cropped file's URI from the result Intent; the callback receives
     * it, and the hosting activity is then closed.
     */
    public void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);

        if (resultCallback != null) {
            resultCallback.onImagePicked(resultUri);
        }

        activity.finish();
    }

    public void onImageCaptured(Uri imageUri) {

    }

    public void handlePermissionResult(int[] grantResults) {
        // Only the first entry is read, matching the single permission requested below; an empty
        // array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            launch();

        } else {

            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }

            activity.finish();
        }
    }

    public PickerBase setFolder(String folder) {

        this.folder = folder;

        return this;

    }

    public void requestPermission() {
        // If read access is already granted, launch runs at once; otherwise the answer comes back
        // through TempActivity.onRequestPermissionsResult to handlePermissionResult.
        if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE}, ImagePickerHolder.PERMISSION_REQUEST);
        } else {
            launch();
        }
    }

    protected Uri createOutputUri() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/"
                + ((folder == null) ? Environment.DIRECTORY_DCIM + "/" + activity.getString(R.string.app_name) : folder));

        if (!dir.exists()) {
            dir.mkdir();
        }

        // Example: with no folder set, prefix "App" and timestamps on, the result is
        // <external>/DCIM/<app name>/App_yyyyMMdd_HHmmss.jpg; with timestamps off, the same name
        // App.jpg comes back on every call.
        String time = !useTimestamp ? "" : "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        String file = (filePrefix + time + ".jpg");

        return Uri.fromFile(new File(dir, file));
    }

    public void startCrop() {
        // The crop request is built anew on each call, with the source and output URIs of the
        // current image.
        cropper = UCrop.of(imageUri, createOutputUri());
        cropper = cropper.useSourceImageAspectRatio();

        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(color);
        options.setStatusBarColor(color);
        options.setActiveWidgetColor(color);

        cropper = cropper.withOptions(options);

        // Starting the crop from the current activity means that activity's onActivityResult
        // receives the crop result.
        cropper.start(activity);
    }
}
