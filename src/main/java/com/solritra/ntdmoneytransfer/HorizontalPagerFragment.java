/*
 * Inflates the layout that holds a horizontal infinite-cycle pager and, once the view exists, sets
 * it up with an adapter built from the fragment's context, an overshoot interpolator and fixed
 * page scale settings.
 */
package com.solritra.ntdmoneytransfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.OnInfiniteCyclePageTransformListener;
import com.solritra.ntdmoneytransfer.beneficiary.HorizontalPagerAdapter;

public class HorizontalPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the fragment manager to add the returned view to
        // container; attaching here as well would add it twice.
        return inflater.inflate(R.layout.fragment_horizontal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs in onViewCreated because the inflated hierarchy from onCreateView can only be
        // searched once it exists.
        HorizontalInfiniteCycleViewPager hicvp = (HorizontalInfiniteCycleViewPager) view.findViewById(R.id.hicvp);
        hicvp.setAdapter(new HorizontalPagerAdapter(getContext()));
        hicvp.setScrollDuration(300);
        hicvp.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
        hicvp.setMediumScaled(false);
        // Pages scale between 0.5 and 0.8, with the offsets set below.
        hicvp.setMaxPageScale(.8F);
        hicvp.setMinPageScale(.5F);
        hicvp.setCenterPageScaleOffset(30.0F);
        hicvp.setMinPageScaleOffset(5.0F);
        // Both callbacks are empty, so this listener does not change how pages are transformed.
        hicvp.setOnInfiniteCyclePageTransformListener(new OnInfiniteCyclePageTransformListener() {
            @Override
            public void onPreTransform(View view, float position) {

            }

            @Override
            public void onPostTransform(View view, float position) {

            }
        });
    }
}
