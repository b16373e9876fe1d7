package com.solritra.ntdmoneytransfer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.norvalia.data.ApiConfig;

/**
 * Base screen with error and success dialogs. Both dialog titles come from ApiConfig.getTitle().
 */
public class NTDBasePage extends AppCompatActivity {

    /**
     * Displays an error dialog with the given message.
     *
     * @param activity The context to display the dialog in.
     * @param errorMessage The error message to display.
     */
    public void showErrorDialog(Context activity, String errorMessage) {
        ((AwesomeErrorDialog) new AwesomeErrorDialog(activity)
                .setTitle(ApiConfig.getTitle())
                .setMessage(errorMessage)
                .setColoredCircle(R.color.dialogErrorBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(false))
                .setButtonText(activity.getString(R.string.dialog_ok_button))
                .setButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                .setButtonText(activity.getString(R.string.dialog_ok_button))
                .setErrorButtonClick(new Closure() {
                    // The OK callback is empty, so pressing OK runs no extra action from this
                    // class.
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

    /**
     * Displays a success dialog with the given message.
     *
     * @param activity The context to display the dialog in.
     * @param message The success message to display.
     */
    public void showSuccessDialog(Context activity, String message) {
        ((AwesomeSuccessDialog) new AwesomeSuccessDialog(activity)
                .setTitle(ApiConfig.getTitle())
                .setMessage(message)
                .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(false))
                .setPositiveButtonText(activity.getString(R.string.dialog_ok_button))
                .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    // The callback is empty as in showErrorDialog, so OK triggers nothing here.
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

}
