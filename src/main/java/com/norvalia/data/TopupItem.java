/*
 * Holds one topup row as nine strings, each empty until set. The reference has two setters,
 * setReference and setRefNo, that write the same field, so getReference returns whichever value
 * was set last. Every other field has exactly one setter and one getter.
 */
package com.norvalia.data;

/** One row of the topup list / topup-received report. */
public class TopupItem {
    private String reference = "";
    private String name = "";
    private String code = "";
    /**
     * Amount and balance stay as text and must be parsed before they are compared or added.
     */
    private String amount = "";
    private String status = "";
    private String date = "";
    private String balance = "";
    private String type = "";
    private String detail = "";

    public void setReference(String reference) { this.reference = reference; }
    public void setRefNo(String reference) { this.reference = reference; }
    public String getReference() { return reference; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setCode(String code) { this.code = code; }
    public String getCode() { return code; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    /**
     * The date is kept in whatever text form the setter receives.
     */
    public void setDate(String date) { this.date = date; }
    public String getDate() { return date; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getDetail() { return detail; }
}

