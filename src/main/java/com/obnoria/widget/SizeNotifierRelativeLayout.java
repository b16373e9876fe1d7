package com.obnoria.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnoria.ScreenHelper;

/**
 * Tells its listener the height of the soft keyboard (the screen height the window does not show,
 * less the status bar) whenever its layout changes.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public SizeChangeListener sizeChangeListener;
    private Rect visibleRect = new Rect();

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sizeChangeListener != null) {
            getRootView().getWindowVisibleDisplayFrame(visibleRect);
            int usableHeight = getRootView().getHeight() - ScreenHelper.statusBarHeight - ScreenHelper.getNavigationBarHeight(this);
            sizeChangeListener.onSizeChanged(usableHeight - (visibleRect.bottom - visibleRect.top));
        }
    }

    public interface SizeChangeListener {
        void onSizeChanged(int keyboardHeight);
    }
}
