package com.norvalia.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Picks an image from the gallery (or any app answering image/*) and decodes the picked image,
 * scaled down while it stays at least the size set with setImageSize.
 */
public class ImagePicker {

    static int minWidth = 400, minHeight = 400;

    public static void setImageSize(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), requestCode);
    }

    // The picked image, or null when nothing was picked or it cannot be read.
    public static Bitmap getPickedImage(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return null;
        try {
            Uri uri = data.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= minWidth
                    && options.outHeight / (options.inSampleSize * 2) >= minHeight)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromResult(Context context, int requestCode, int resultCode, Intent data) {
        return getPickedImage(context, requestCode, resultCode, data);
    }
}
