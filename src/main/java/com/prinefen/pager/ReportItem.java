package com.prinefen.pager;

/**
 * One page of the money-transfer report or refund pager. Refund pages (made by the refund
 * screen, with bank name) offer the refund; report pages (flag 0) offer the enquiry.
 */
public class ReportItem {

    /** Page type of the refund screen's pages; the report screen's are 0. */
    public static final int REFUND_PAGE = 1;

    String transactionId, transactionDate, senderMobile, recipientName, recipientMobile, accountNo;
    String bankName = "", ifscCode, amount, charge, status, bankRefNo;
    int pageType;

    public ReportItem(String transactionId, String transactionDate, String senderMobile, String recipientName,
                      String recipientMobile, String accountNo, String bankName, String ifscCode, String amount,
                      String charge, String status, String bankRefNo) {
        this(transactionId, transactionDate, senderMobile, recipientName, recipientMobile, accountNo, ifscCode,
                amount, charge, status, bankRefNo, REFUND_PAGE);
        this.bankName = bankName;
    }

    public ReportItem(String transactionId, String transactionDate, String senderMobile, String recipientName,
                      String recipientMobile, String accountNo, String ifscCode, String amount, String charge,
                      String status, String bankRefNo, int pageType) {
        this.transactionId = transactionId;
        this.transactionDate = transactionDate;
        this.senderMobile = senderMobile;
        this.recipientName = recipientName;
        this.recipientMobile = recipientMobile;
        this.accountNo = accountNo;
        this.ifscCode = ifscCode;
        this.amount = amount;
        this.charge = charge;
        this.status = status;
        this.bankRefNo = bankRefNo;
        this.pageType = pageType;
    }
}
