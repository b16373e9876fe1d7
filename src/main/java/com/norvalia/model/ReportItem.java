/*
 * Carries one offline-service report row as seven text fields, stored by the setters and returned
 * unchanged by the getters. Amount and date are never parsed or formatted here.
 */
package com.norvalia.model;

/** One row of the offline-service report. */
public class ReportItem {
    /**
     * Each field starts as "", so a getter for a column never set returns "" rather than null.
     */
    private String transactionId = "";
    private String serviceName = "";
    private String customerNumber = "";
    private String amount = "";
    private String status = "";
    private String date = "";
    private String remarks = "";

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTransactionId() { return transactionId; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getServiceName() { return serviceName; }
    public void setCustomerNumber(String customerNumber) { this.customerNumber = customerNumber; }
    public String getCustomerNumber() { return customerNumber; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setDate(String date) { this.date = date; }
    public String getDate() { return date; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getRemarks() { return remarks; }
}

