package com.solritra.ntdmoneytransfer;

import android.content.Context;
import android.support.v7.app.e;

import com.norvalia.config.ApiConfig;
import com.c.a.a.d;

/**
 * Base screen with error and success dialogs. Both dialog titles come from ApiConfig.getTitle().
 */
public class NTDBasePage extends e {

    /**
     * Displays an error dialog with the given message.
     *
     * @param activity The context to display the dialog in.
     * @param errorMessage The error message to display.
     */
    public void showErrorDialog(Context activity, String errorMessage) {
        ((com.c.a.a.b_2) new com.c.a.a.b_2(activity)
                .a((CharSequence) ApiConfig.getTitle())
                .b(errorMessage)
                .b(R.color.dialogErrorBackgroundColor)
                .a(R.drawable.ic_dialog_error, R.color.white)
                .a(false))
                .a(activity.getString(R.string.dialog_ok_button))
                .e(R.color.dialogErrorBackgroundColor)
                .a(activity.getString(R.string.dialog_ok_button))
                .a(new com.c.a.a.a.a_2() {
                    // The OK callback is empty, so pressing OK runs no extra action from this
                    // class.
                    @Override
                    public void a() {

                    }
                })
                .b();
    }

    /**
     * Displays a success dialog with the given message.
     *
     * @param activity The context to display the dialog in.
     * @param message The success message to display.
     */
    public void showSuccessDialog(Context activity, String message) {
        ((d) new d(activity)
                .a((CharSequence) ApiConfig.getTitle())
                .b(message)
                .b(R.color.dialogSuccessBackgroundColor)
                .a(R.drawable.ic_success, R.color.white)
                .a(false))
                .a(activity.getString(R.string.dialog_ok_button))
                .e(R.color.dialogSuccessBackgroundColor)
                .f(R.color.white)
                .a(new com.c.a.a.a.a_2() {
                    // The callback is empty as in showErrorDialog, so OK triggers nothing here.
                    @Override
                    public void a() {

                    }
                })
                .b();
    }

}
