/*
 * Holds one beneficiary as text fields plus an int status. Most values have two setter names, and
 * often two getter names, so callers using either naming reach the same field. Being Serializable,
 * the object can be written whole by Java serialization. Text fields start as "" and status as 0.
 */
package com.solritra.ntdmoneytransfer.model;

import java.io.Serializable;

/**
 * One beneficiary (recipient account) of the logged-in sender. Names used by the screens and by
 * BeneficiaryAdapter for the same value share one field: RNO (beneficiary id), RID (recipient id
 * / code), RNM (name), RMNO (mobile), RACNO (account number), ASTATUS (0 = not yet verified).
 */
public class Beneficiary implements Serializable {

    private String recipientNo = "";
    private String recipientId = "";
    private String recipientName = "";
    private String recipientMobile = "";
    private String bankName = "";
    private String ifsc = "";
    private String accountNo = "";
    /**
     * Defaults to 0, which the class note reads as not yet verified, so a beneficiary whose status
     * is never set counts as unverified.
     */
    private int status;

    public void setRecipientNo(String recipientNo) { this.recipientNo = recipientNo; }
    /**
     * Writes the same field as setRecipientNo; the later call of the two wins.
     */
    public void setBeneficiaryId(String beneficiaryId) { this.recipientNo = beneficiaryId; }
    public String getBeneficiaryId() { return recipientNo; }

    public void setRecipientId(String recipientId) { this.recipientId = recipientId; }
    public String getRecipientId() { return recipientId; }
    /**
     * Code and recipient id are one field, so setting either changes what both getters return.
     */
    public void setCode(String code) { this.recipientId = code; }
    public String getCode() { return recipientId; }

    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    public String getRecipientName() { return recipientName; }
    public void setName(String name) { this.recipientName = name; }
    public String getName() { return recipientName; }

    public void setRecipientMobile(String recipientMobile) { this.recipientMobile = recipientMobile; }
    public String getRecipientMobile() { return recipientMobile; }
    public void setMobile(String mobile) { this.recipientMobile = mobile; }
    public String getMobile() { return recipientMobile; }

    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankName() { return bankName; }

    /**
     * Stored, but no getter of this class reads it.
     */
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
    public String getAccountNo() { return accountNo; }
    /**
     * Writes the same field as setAccountNo.
     */
    public void setAccountNumber(String accountNumber) { this.accountNo = accountNumber; }

    public void setStatus(int status) { this.status = status; }
    /**
     * Writes the same field as setStatus.
     */
    public void setAccountStatus(int status) { this.status = status; }
    public int getStatus() { return status; }
}
