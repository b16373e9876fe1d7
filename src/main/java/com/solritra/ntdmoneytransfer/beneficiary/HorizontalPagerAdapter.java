/*
 * Makes a fixed three-page menu pager from three arrays that share an index. Position 0 is Send
 * Money opening NTDMTSend, 1 is Report opening NTDMTReport, and 2 is Refund opening NTDMTRefund.
 * Each page that instantiateItem inflates starts its screen when clicked.
 */
package com.solritra.ntdmoneytransfer.beneficiary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.ntdmoneytransfer.NTDMTRefund;
import com.solritra.ntdmoneytransfer.NTDMTReport;
import com.solritra.ntdmoneytransfer.NTDMTSend;
import com.solritra.ntdmoneytransfer.R;

/**
 * The money-transfer menu: one page each for Send Money, Report and Refund; a click on a page
 * opens its screen.
 */
public class HorizontalPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The page count comes from titles alone, so icons and screens must keep the same length and
     * order. A longer titles array would index past the ends of the other two.
     */
    private final String[] titles = {"Send Money", "Report", "Refund"};
    private final int[] icons = {R.drawable.ntd_menu_send, R.drawable.ntd_menu_report, R.drawable.ntd_menu_refund};
    private final Class[] screens = {NTDMTSend.class, NTDMTReport.class, NTDMTRefund.class};

    public HorizontalPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.ntd_menu_page, container, false);
        ((TextView) page.findViewById(R.id.ntdMenuTitle)).setText(titles[position]);
        ((ImageView) page.findViewById(R.id.ntdMenuIcon)).setImageResource(icons[position]);
        // position is final and captured per page, so each page opens the screen at its own index.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, screens[position]));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page the pager dropped.
        container.removeView((View) object);
    }
}
