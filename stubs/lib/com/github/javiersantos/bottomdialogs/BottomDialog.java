package com.github.javiersantos.bottomdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for BottomDialogs (com.github.javiersantos:bottom-dialogs): a dialog docked at the
 * bottom of the screen with an icon, a title and a custom view. Only the members the app calls.
 * A custom view already shown in an earlier dialog is taken out of it first, so one view can be
 * shown again in a new dialog.
 */
public class BottomDialog {

    private final Dialog dialog;

    private BottomDialog(Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(builder.context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.icon != 0) {
            ImageView iconView = new ImageView(builder.context);
            iconView.setImageResource(builder.icon);
            header.addView(iconView, new LinearLayout.LayoutParams(96, 96));
        }
        TextView titleView = new TextView(builder.context);
        titleView.setText(builder.title);
        titleView.setTextSize(18);
        header.addView(titleView);
        root.addView(header);
        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            root.addView(builder.customView);
        }
        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title = "";
        private int icon;
        private boolean cancelable = true;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.icon = iconRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }
    }
}
