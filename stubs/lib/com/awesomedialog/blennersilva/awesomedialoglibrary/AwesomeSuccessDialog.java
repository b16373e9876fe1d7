// Stand-in for AwesomeDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), not served by Maven Central:
// a success dialog with one positive button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder<AwesomeSuccessDialog> {

    public AwesomeSuccessDialog(Context context) {
        super(context);
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) { return setButtonText(0, text); }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorRes) { return setButtonBackground(0, colorRes); }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorRes) { return setButtonTextColor(0, colorRes); }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) { return setButtonClick(0, closure); }
}
