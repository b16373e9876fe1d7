/*
 * A process-wide singleton that carries the configured picker from ImagePicker.start to
 * TempActivity.onCreate. It also defines the capture and permission request codes that
 * TempActivity checks.
 */
package com.obnoria.imagepicker;

public class ImagePickerHolder {
    private static ImagePickerHolder INSTANCE = new ImagePickerHolder();
    private PickerBase picker;

    static final int CAPTURE_REQUEST = 200;
    static final int PERMISSION_REQUEST = 201;

    private ImagePickerHolder() {
    }

    public static ImagePickerHolder getInstance() {
        return INSTANCE;
    }

    public void setPicker(PickerBase picker) {
        this.picker = picker;
    }

    public PickerBase getPicker() {
        return picker;
    }
}
