package com.obnoria.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks an image file through the system's content chooser; TempActivity then crops it.
 */
public class AlternatePicker extends PickerBase {

    public AlternatePicker(Activity activity) {
        super(activity);
    }

    @Override
    protected void launch() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), ImagePickerHolder.CAPTURE_REQUEST);
    }

    @Override
    public void onImageCaptured(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
