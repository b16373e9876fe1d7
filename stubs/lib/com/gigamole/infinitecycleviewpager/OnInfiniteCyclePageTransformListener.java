package com.gigamole.infinitecycleviewpager;

import android.view.View;

/**
 * Stand-in for InfiniteCycleViewPager's (com.gigamole.infinitecycleviewpager) page transform
 * listener: called before and after the pager scales a page.
 */
public interface OnInfiniteCyclePageTransformListener {
    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}
