/*
 * Holds one detail row of a topup request as eleven text fields and an int file value. Each value
 * is stored and returned unchanged, and reads "" or 0 until set. TopupItem keeps a list of these
 * rows.
 */
package com.norvalia.model;

public class TopupDetail {
    /**
     * Amounts, balance and status stay strings; nothing here parses, trims or checks them, so
     * callers get exactly what was set.
     */
    private String transactionId = "";
    private String amount = "";
    private String status = "";
    private String message = "";
    private String reference = "";
    private String balance = "";
    private String remarks = "";
    private String operatorName = "";
    private String operatorCode = "";
    private String productCode = "";
    private String productName = "";
    /**
     * An int, unlike the other fields, and 0 until setFile is called.
     */
    private int file = 0;

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getTransactionId() { return transactionId; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setReference(String reference) { this.reference = reference; }
    public String getReference() { return reference; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getRemarks() { return remarks; }
    public void setOperatorName(String operatorName) { this.operatorName = operatorName; }
    public String getOperatorName() { return operatorName; }
    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
    public String getOperatorCode() { return operatorCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getProductCode() { return productCode; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductName() { return productName; }
    public void setFile(int file) { this.file = file; }
    public int getFile() { return file; }
}

