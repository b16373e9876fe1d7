// Stand-in for AwesomeDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), not served by Maven Central:
// an error dialog with one button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeErrorDialog extends AwesomeDialogBuilder<AwesomeErrorDialog> {

    public AwesomeErrorDialog(Context context) {
        super(context);
    }

    public AwesomeErrorDialog setButtonText(String text) { return setButtonText(0, text); }

    public AwesomeErrorDialog setButtonBackgroundColor(int colorRes) { return setButtonBackground(0, colorRes); }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) { return setButtonClick(0, closure); }
}
