/*
 * Holds one row of the transaction report as text fields (amount, fee and charge included) plus an
 * int status code, and keeps one shared static list for the last report. Both static setters
 * replace the list reference outright. Neither copies nor appends, so the screens read whatever
 * list was set last. Every text field starts as empty text, so a getter whose setter never ran
 * returns "" rather than null.
 */
package com.prinefen.model;

import java.util.ArrayList;

/**
 * One money transfer of the EKO transaction report (TID, TD, CN, CM, RN, RM, BN, AC, AMT, FEE, CH,
 * ST, REM, STC), plus the statically kept list of the last report.
 */
public class MoneyTransferItem {

    /**
     * The shared report list starts empty and becomes null only if a caller passes null to one of
     * the static setters.
     */
    private static ArrayList<MoneyTransferItem> transferItems = new ArrayList<>();

    /**
     * The empty-string defaults let callers concatenate a getter or call isEmpty() on it without a
     * null check, as long as no setter is given null.
     */
    private String transactionId = "", transactionDate = "", customerName = "", customerMobile = "";
    private String recipientName = "", recipientMobile = "", bankName = "", accountNo = "";
    private String amount = "", fee = "", charge = "", status = "", remarks = "";
    /**
     * Stays 0 until setStatusCode runs.
     */
    private int statusCode;

    public static void setTransferItems(ArrayList<MoneyTransferItem> items) { transferItems = items; }
    /**
     * Does exactly what setTransferItems does, so either name can be used.
     */
    public static void setReportList(ArrayList<MoneyTransferItem> items) { transferItems = items; }

    public void setTransactionId(String value) { transactionId = value; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionDate(String value) { transactionDate = value; }
    public String getTransactionDate() { return transactionDate; }
    public void setCustomerName(String value) { customerName = value; }
    public void setCustomerMobile(String value) { customerMobile = value; }
    /**
     * Returns the value stored by setCustomerMobile, read here under the sender name.
     */
    public String getSenderMobile() { return customerMobile; }
    public void setRecipientName(String value) { recipientName = value; }
    public String getRecipientName() { return recipientName; }
    public void setRecipientMobile(String value) { recipientMobile = value; }
    public String getRecipientMobile() { return recipientMobile; }
    public void setBankName(String value) { bankName = value; }
    public String getBankName() { return bankName; }
    public void setAccountNo(String value) { accountNo = value; }
    public String getAccountNo() { return accountNo; }
    public void setAmount(String value) { amount = value; }
    public String getAmount() { return amount; }
    public void setFee(String value) { fee = value; }
    public void setCharge(String value) { charge = value; }
    public String getCharge() { return charge; }
    public void setStatus(String value) { status = value; }
    public String getStatus() { return status; }
    public void setRemarks(String value) { remarks = value; }
    public void setStatusCode(int value) { statusCode = value; }

    // The report carries no IFSC or bank reference: read as empty text.
    public String getIfscCode() { return ""; }
    /**
     * Returns the same empty result as getIfscCode, so a caller that tests isEmpty() treats the
     * IFSC as absent.
     */
    public String getIfsc() { return ""; }
    public String getBankRefNo() { return ""; }
}
