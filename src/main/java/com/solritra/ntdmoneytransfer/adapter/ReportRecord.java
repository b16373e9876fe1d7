/*
 * Holds one transfer's report values in package-private fields, which ReportPagerAdapter in the
 * same package reads directly. The constructor only stores its fifteen arguments.
 */
package com.solritra.ntdmoneytransfer.adapter;

/**
 * One transfer shown as a page of the NTD report and refund screens.
 */
public class ReportRecord {

    String transactionId, transactionDate, customerName, recipientName, accountNumber, fee, charge,
            status, remark, amount, utr, customerMobile, recipientMobile, bankName;
    /**
     * Only refNo is numeric, so callers must parse the reference into a long before building the
     * record; every other value stays text.
     */
    long refNo;

    /**
     * The arguments are positional and mostly String, so swapping two, for example the customer
     * and recipient mobiles, still compiles. Keep the order when adding fields.
     */
    public ReportRecord(String transactionId, String transactionDate, String customerName, String recipientName,
                        String accountNumber, String fee, String charge, String status, String remark,
                        String amount, String utr, long refNo, String customerMobile, String recipientMobile,
                        String bankName) {
        this.transactionId = transactionId;
        this.transactionDate = transactionDate;
        this.customerName = customerName;
        this.recipientName = recipientName;
        this.accountNumber = accountNumber;
        this.fee = fee;
        this.charge = charge;
        this.status = status;
        this.remark = remark;
        this.amount = amount;
        this.utr = utr;
        this.refNo = refNo;
        this.customerMobile = customerMobile;
        this.recipientMobile = recipientMobile;
        this.bankName = bankName;
    }
}
