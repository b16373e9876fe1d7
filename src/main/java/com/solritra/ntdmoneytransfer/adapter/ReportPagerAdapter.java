/*
 * Shows one read-only text page per ReportRecord, in the order addItem or addRecord appended them.
 * For a requested position, instantiateItem inflates the page, fills its text and attaches it to
 * the container; destroyItem detaches it again.
 */
package com.solritra.ntdmoneytransfer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solritra.ntdmoneytransfer.R;

import java.util.ArrayList;

/**
 * Pages of the NTD report and refund screens: one page of details per transfer.
 */
public class ReportPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ReportRecord> records = new ArrayList<>();

    public ReportPagerAdapter(Context context) {
        this.context = context;
    }

    public void addItem(ReportRecord record) {
        records.add(record);
    }

    /**
     * Alias of addItem: both append to the same list.
     */
    public void addRecord(ReportRecord record) {
        addItem(record);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ReportRecord r = records.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.ntd_report_page, container, false);
        // Every field is printed, even when empty. A null string field prints as "null" through
        // concatenation. refNo is a long and prints as its digits, so 0 shows as "Ref No : 0".
        String details = "Transaction Id : " + r.transactionId + "\nDate : " + r.transactionDate
                + "\nSender : " + r.customerName + " - " + r.customerMobile
                + "\nRecipient : " + r.recipientName + " - " + r.recipientMobile
                + "\nBank : " + r.bankName + "\nA/c No : " + r.accountNumber
                + "\nAmount : " + r.amount + "\nFee : " + r.fee + "\nCharge : " + r.charge
                + "\nUTR : " + r.utr + "\nRef No : " + r.refNo
                + "\nStatus : " + r.status + "\nRemark : " + r.remark;
        ((TextView) page.findViewById(R.id.ntdReportDetails)).setText(details);
        // The adapter must attach the page itself; the returned view is also the key for
        // isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page the pager no longer keeps.
        container.removeView((View) object);
    }
}
