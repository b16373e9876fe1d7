package com.solritra.ntdmoneytransfer.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer of the NTD report pager: pages shrink and fade a little as they move away from
 * the centre, so the neighbours show as cards beside the current page.
 */
public class PagerChangeListener implements ViewPager.PageTransformer {

    /** The transform depends on the page position alone, not on the pager or its pages. */
    public PagerChangeListener(ViewPager viewPager, ReportPagerAdapter adapter) {
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        page.setScaleX(1f - 0.1f * offset);
        page.setScaleY(1f - 0.1f * offset);
        page.setAlpha(1f - 0.3f * offset);
    }
}
