/*
 * Hosts one image pick from start to end. On creation it takes the picker from ImagePickerHolder,
 * binds it to itself and asks for permission. It then routes permission and activity results back
 * into the picker and closes itself on a cancel, a failure or a missing picker.
 */
package com.obnoria.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TempActivity extends AppCompatActivity {
    PickerBase picker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, including a cancelled crop or capture, closes the screen
        // without calling the cancel callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // crop result
                case 69:
                    if (data != null) {
                        picker.handleCropResult(data);
                    } else {
                        finish();
                    }
                    break;
                case ImagePickerHolder.CAPTURE_REQUEST:

                    Uri uri;
                    if (data != null) {
                        uri = data.getData();
                    } else {
                        uri = picker.createOutputUri();
                    }

                    picker.onImageCaptured(uri);
                    picker.startCrop();

                    break;
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePickerHolder.getInstance().getPicker();
        if (picker == null) {
            finish();
            return;
        }
        picker.setActivity(this);

        // A non-null state means the activity was recreated, for example after rotation, and the
        // permission request has already happened, so it is not repeated.
        if (savedInstanceState == null) {
            picker.requestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ImagePickerHolder.PERMISSION_REQUEST) {
            picker.handlePermissionResult(grantResults);
        } else {
            finish();
        }
    }
}
