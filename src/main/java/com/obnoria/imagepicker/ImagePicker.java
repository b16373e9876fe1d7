package com.obnoria.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Image Picker
 * <li>Apply color
 * <li>Apply callback
 * <li>Apply file prefix
 * <li>Apply timestamp (using timestamp in file name)
 * <li>Start
 */
public class ImagePicker {

    /**
     * Each setter forwards to the single picker chosen in the constructor, and returns this so
     * calls can be chained.
     */
    private Activity activity;
    private PickerBase picker;

    /**
     * Instantiate image picker
     *
     * @param activity
     * @param themeAction 0 selects the default picker, any other value the alternate one
     */
    public ImagePicker(Activity activity, int themeAction) {
        this.activity = activity;

        if (themeAction == 0) {
            picker = new DefaultPicker(activity);

        } else {
            picker = new AlternatePicker(activity);

        }

    }



    /**
     * Apply action bar color
     *
     * @param color
     * @return
     */
    public ImagePicker setColor(int color) {
        picker.setColor(color);
        return this;
    }

    /**
     * Result callback when image is picked
     *
     * @param callback
     * @return
     */
    public ImagePicker setResultCallback(ResultCallback callback) {
        picker.setResultCallback(callback);
        return this;
    }

    /**
     * Cancel callback when user cancel current selection
     *
     * @param callback
     * @return
     */
    public ImagePicker setCancelCallback(CancelCallback callback) {
        picker.setCancelCallback(callback);
        return this;
    }

    /**
     * Image file prefix, a file name extension is "jpg" and timestamp
     *
     * @param prefix
     * @return
     */
    public ImagePicker setFilePrefix(String prefix) {
        picker.setFilePrefix(prefix);
        return this;
    }

    /**
     * Using timestamp in file name
     *
     * @param withTimestamp
     * @return
     */
    public ImagePicker setTimestamp(boolean withTimestamp) {
        picker.setTimestamp(withTimestamp);
        return this;
    }

    /**
     * Start the ImagePicker
     */
    public void start() {
        // startActivity only queues the launch. When start is called on the main thread,
        // TempActivity.onCreate runs after this method returns, so the picker set below is already
        // in place when it is read.
        Intent intent = new Intent(activity, TempActivity.class);
        activity.startActivity(intent);

        // Replaces any picker left from an earlier start.
        ImagePickerHolder.getInstance().setPicker(picker);
    }

    /**
     * Save image in user define folder
     *
     * @param s
     * @return
     */
    public ImagePicker setFolder(String s) {
        // The path is taken relative to the external storage root. Left null, images go to
        // DCIM/<app name>.
        picker.setFolder(s);
        return this;
    }

    /**
     * Callback when image picked
     */
    public interface ResultCallback {
        void onImagePicked(Uri imageUri);
    }

    /**
     * Callback when user cancel selection
     */
    public interface CancelCallback {
        void onCancel();
    }
}
