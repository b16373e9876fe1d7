package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for DxLoadingButton (com.dx.dxloadingbutton.lib.LoadingButton): a button that shows
 * its loading, success and failure states in its text and is disabled while loading. Only the
 * members the app calls.
 */
public class LoadingButton extends Button {

    private CharSequence buttonText;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonText = getText();
    }

    public void startLoading() {
        setEnabled(false);
        setText("Please wait...");
    }

    public void loadingSuccessful() {
        setEnabled(false);
        setText("\u2714");
    }

    public void loadingFailed() {
        setEnabled(true);
        setText(buttonText);
    }

    public void reset() {
        setEnabled(true);
        setText(buttonText);
    }
}
