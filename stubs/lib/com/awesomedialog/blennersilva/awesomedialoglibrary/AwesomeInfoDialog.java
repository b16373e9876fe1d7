// Stand-in for AwesomeDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), not served by Maven Central:
// an information dialog with a positive and a negative button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    public AwesomeInfoDialog(Context context) {
        super(context);
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) { return setButtonText(0, text); }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) { return setButtonBackground(0, colorRes); }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) { return setButtonTextColor(0, colorRes); }

    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) { return setButtonClick(0, closure); }

    public AwesomeInfoDialog setNegativeButtonText(String text) { return setButtonText(1, text); }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) { return setButtonBackground(1, colorRes); }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) { return setButtonTextColor(1, colorRes); }

    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) { return setButtonClick(1, closure); }
}
