/*
 * Opens the gallery's pick screen for images and keeps the URI of the chosen photo in the
 * inherited imageUri field.
 */
package com.obnoria.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a photo from the gallery; TempActivity then crops it.
 */
public class DefaultPicker extends PickerBase {

    public DefaultPicker(Activity activity) {
        super(activity);
    }

    @Override
    protected void launch() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The activity's onActivityResult receives the choice under the request code
        // CAPTURE_REQUEST.
        activity.startActivityForResult(intent, ImagePickerHolder.CAPTURE_REQUEST);
    }

    @Override
    public void onImageCaptured(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
