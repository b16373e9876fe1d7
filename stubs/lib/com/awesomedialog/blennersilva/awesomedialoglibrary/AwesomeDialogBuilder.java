// Stand-in for AwesomeDialog (com.awesomedialog.blennersilva.awesomedialoglibrary), not served by Maven Central:
// the common part of its dialogs (icon in a coloured circle, title, message, a row of buttons), built on
// android.app.Dialog with views made in code. Only the members the app calls.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    private final Dialog dialog;
    private final ImageView icon;
    private final TextView title, message;
    private final LinearLayout buttonRow;
    private final Button[] buttons = new Button[2];

    public AwesomeDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        title = new TextView(context);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, pad / 2);
        buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.CENTER);
        root.addView(icon);
        root.addView(title);
        root.addView(message);
        root.addView(buttonRow);
        dialog.setContentView(root);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        return self();
    }

    public T setTitle(int textRes) {
        title.setText(textRes);
        return self();
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        return self();
    }

    public T setMessage(int textRes) {
        message.setText(textRes);
        return self();
    }

    public T setColoredCircle(int colorRes) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, colorRes));
        icon.setBackgroundDrawable(circle);
        return self();
    }

    public T setDialogIconAndColor(int iconRes, int colorRes) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(context, colorRes));
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void hide() {
        dialog.dismiss();
    }

    // i = 0 first (positive) button, 1 second (negative) button; made on first use
    protected Button button(int i) {
        if (buttons[i] == null) {
            buttons[i] = new Button(context);
            buttonRow.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return buttons[i];
    }

    protected T setButtonText(int i, String text) {
        button(i).setText(text);
        return self();
    }

    protected T setButtonBackground(int i, int colorRes) {
        button(i).setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return self();
    }

    protected T setButtonTextColor(int i, int colorRes) {
        button(i).setTextColor(ContextCompat.getColor(context, colorRes));
        return self();
    }

    protected T setButtonClick(int i, final Closure closure) {
        button(i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (closure != null)
                    closure.exec();
            }
        });
        return self();
    }
}
