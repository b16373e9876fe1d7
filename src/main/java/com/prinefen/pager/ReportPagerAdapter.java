/*
 * Builds one page view for each ReportItem that addItem appended. The pager asks for pages by
 * position: instantiateItem inflates, fills and attaches each page, and destroyItem detaches it. A
 * page's pageType decides which controls stay: a refund page hides the enquiry button, and any
 * other value hides the refund box. The buttons start requests keyed by the item's transaction id.
 * Their answers come back through ComplaintListener callbacks, which show a toast or a dialog.
 */
package com.prinefen.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.prinefen.R;
import com.prinefen.requests.OtpRequest;
import com.prinefen.requests.TransactionRequest;

import java.util.ArrayList;

/**
 * Pages of the money-transfer report and refund screens: the transfer's details; a refund page
 * asks the refund OTP (with resend) and refunds, a report page re-checks the status (enquiry).
 */
public class ReportPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Items are only appended, and nothing here calls notifyDataSetChanged. A PagerAdapter whose
     * count changes after the pager has it must be notified, so a caller that adds items later has
     * to make that call.
     */
    private ArrayList<ReportItem> items = new ArrayList<>();

    public ReportPagerAdapter(Context context) {
        this.context = context;
    }

    public void addItem(ReportItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ReportItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.mt_report_page, container, false);
        // The bank, IFSC and bank-ref lines are left out when empty. For example, a page built
        // with the twelve-argument ReportItem constructor keeps bankName "" and shows no Bank
        // line. ifscCode and bankRefNo have no default in ReportItem, so they must be non-null for
        // isEmpty() to run.
        String details = "Transaction Id: " + item.transactionId + "\nDate: " + item.transactionDate
                + "\nSender Mobile: " + item.senderMobile + "\nRecipient: " + item.recipientName
                + "\nRecipient Mobile: " + item.recipientMobile + "\nAccount No: " + item.accountNo
                + (item.bankName.isEmpty() ? "" : "\nBank: " + item.bankName)
                + (item.ifscCode.isEmpty() ? "" : "\nIFSC: " + item.ifscCode)
                + "\nAmount: " + item.amount + "\nCharge: " + item.charge + "\nStatus: " + item.status
                + (item.bankRefNo.isEmpty() ? "" : "\nBank Ref No: " + item.bankRefNo);
        ((TextView) page.findViewById(R.id.reportDetails)).setText(details);

        final EditText otpField = (EditText) page.findViewById(R.id.refundOtp);
        View refundBox = page.findViewById(R.id.refundBox);
        Button inquiryButton = (Button) page.findViewById(R.id.btnInquiry);
        // Only the exact REFUND_PAGE value 1 keeps the refund box. Report pages (0) and any other
        // value keep the enquiry button instead.
        if (item.pageType == ReportItem.REFUND_PAGE) {
            inquiryButton.setVisibility(View.GONE);
        } else {
            refundBox.setVisibility(View.GONE);
        }

        page.findViewById(R.id.resendRefundOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the refund OTP to be resent for this transfer. The callback's argument
                // is ignored and the outcome is read from ResponseHandler: status "0" shows the
                // message as a short toast, and anything else shows it in an error dialog.
                new OtpRequest(context, new ComplaintListener() {
                    @Override
                    public void onResponse(String otp) {
                        if (ResponseHandler.getStatusCode().equals("0")) {
                            Toast.makeText(context, ResponseHandler.getStatusMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            BasePage.showErrorDialog(context, ResponseHandler.getStatusMessage(), R.drawable.error);
                        }
                    }
                }, item.transactionId).execute("EKO_ResendRefundOTP");
            }
        });

        page.findViewById(R.id.btnRefund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP is sent as typed; only emptiness is checked, not length or digits.
                String otp = otpField.getText().toString();
                if (otp.isEmpty()) {
                    BasePage.showErrorDialog(context, "Please Enter OTP", R.drawable.error);
                } else {
                    // The refund and the enquiry share resultListener, so both answers appear in
                    // the same kind of dialog.
                    new TransactionRequest(context, resultListener, item.transactionId, otp).start("EKO_TransactionRefund");
                }
            }
        });

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enquiry passes an empty OTP, because only the refund call takes one.
                new TransactionRequest(context, resultListener, item.transactionId, "").start("EKO_TransactionInquiry");
            }
        });

        // A PagerAdapter must add its view to the container itself. Returning the same view makes
        // it the object that isViewFromObject matches.
        container.addView(page);
        return page;
    }

    /** Shows the refund or enquiry answer. */
    private final ComplaintListener resultListener = new ComplaintListener() {
        @Override
        public void onResponse(String statusCode) {
            // This callback uses the status code it is given, where the resend callback reads
            // ResponseHandler's. "0" picks the success icon and any other code the error icon, in
            // the same dialog.
            BasePage.showErrorDialog(context, ResponseHandler.getStatusMessage(),
                    statusCode.equals("0") ? R.drawable.success : R.drawable.error);
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page the pager dropped, so the container holds only the pages it still
        // keeps.
        container.removeView((View) object);
    }
}
