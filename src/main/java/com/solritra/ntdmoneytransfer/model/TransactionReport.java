/*
 * Holds one report row as mutable text fields, each starting empty so a getter returns "" until
 * its setter runs, plus a numeric reference that starts at 0. Several values have two accessor
 * pairs over one field. Setting either name changes what both getters return, so one screen can
 * fill a row under one name and another can read it under the other.
 */
package com.solritra.ntdmoneytransfer.model;

/**
 * One row of NTD_TransactionReport. The report and refund screens name some values differently;
 * those names share one field (CN, CM, AC, RNO).
 */
public class TransactionReport {

    /**
     * Every text field starts as an empty string rather than null, so a row whose setter was never
     * called still reads as "". Passing null to a setter does store null.
     */
    private String transactionId = "";
    private String transactionDate = "";
    private String customerName = "";
    private String customerMobile = "";
    private String recipientName = "";
    private String recipientMobile = "";
    private String bankName = "";
    private String accountNumber = "";
    private String amount = "";
    private String utr = "";
    private String fee = "";
    private String charge = "";
    private String status = "";
    private String remark = "";
    /**
     * Stays 0 until setRefNo or setReferenceNumber is called. Unlike the other values it is a
     * number, not text.
     */
    private long refNo;

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTransactionId() { return transactionId; }

    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }
    public String getTransactionDate() { return transactionDate; }

    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getCustomerName() { return customerName; }
    /**
     * Alias of setCustomerName, since both write customerName. For example, setConsumerName("A")
     * followed by getCustomerName() returns "A".
     */
    public void setConsumerName(String consumerName) { this.customerName = consumerName; }
    public String getConsumerName() { return customerName; }

    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }
    public String getCustomerMobile() { return customerMobile; }
    /**
     * Shares customerMobile with setCustomerMobile, so whichever of the two setters runs last
     * decides what both getters return.
     */
    public void setConsumerMobile(String consumerMobile) { this.customerMobile = consumerMobile; }
    public String getConsumerMobile() { return customerMobile; }

    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    public String getRecipientName() { return recipientName; }

    public void setRecipientMobile(String recipientMobile) { this.recipientMobile = recipientMobile; }
    public String getRecipientMobile() { return recipientMobile; }

    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankName() { return bankName; }

    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getAccountNumber() { return accountNumber; }
    /**
     * Writes the same field as setAccountNumber, so whichever of the two setters runs last wins.
     */
    public void setAccount(String account) { this.accountNumber = account; }
    public String getAccount() { return accountNumber; }

    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }

    public void setUtr(String utr) { this.utr = utr; }
    public String getUtr() { return utr; }

    public void setFee(String fee) { this.fee = fee; }
    public String getFee() { return fee; }

    public void setCharge(String charge) { this.charge = charge; }
    public String getCharge() { return charge; }

    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }

    public void setRemark(String remark) { this.remark = remark; }
    public String getRemark() { return remark; }

    public void setRefNo(long refNo) { this.refNo = refNo; }
    public long getRefNo() { return refNo; }
    /**
     * Same field as setRefNo, so both getters always agree.
     */
    public void setReferenceNumber(long referenceNumber) { this.refNo = referenceNumber; }
    public long getReferenceNumber() { return refNo; }
}
