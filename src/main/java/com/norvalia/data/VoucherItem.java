/*
 * Holds one voucher as seven strings: transaction id, operator name, amount, date, rrn, status and
 * reference. Each is empty until set and has one plain getter and setter, with no parsing or
 * checks.
 */
package com.norvalia.data;

/** One voucher of the voucher report. */
public class VoucherItem {
    private String transactionId = "";
    private String operatorName = "";
    private String amount = "";
    private String date = "";
    /**
     * Stored and returned as text; no format is enforced here.
     */
    private String rrn = "";
    private String status = "";
    private String reference = "";

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTransactionId() { return transactionId; }
    public void setOperatorName(String operatorName) { this.operatorName = operatorName; }
    public String getOperatorName() { return operatorName; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setDate(String date) { this.date = date; }
    public String getDate() { return date; }
    public void setRrn(String rrn) { this.rrn = rrn; }
    public String getRrn() { return rrn; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setReference(String reference) { this.reference = reference; }
    public String getReference() { return reference; }
}

