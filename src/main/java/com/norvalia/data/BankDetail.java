/*
 * Holds one bank's fields, each empty, zero or false by default. Some accessors come in renamed
 * pairs: setIfscStatus feeds getTransferType, setMasterIfsc feeds getIfscCode, and setVerification
 * and setVerifications both set the single flag that isVerified reads.
 */
package com.norvalia.data;

/** A bank of the money-transfer bank list. */
public class BankDetail {
    private String bankId = "";
    private String bankCode = "";
    private String bankName = "";
    /**
     * This value is read back only through getTransferType.
     */
    private int ifscStatus = 0;
    private int channels = 0;
    /**
     * Stays false until one of the two verification setters runs.
     */
    private boolean verified = false;
    /**
     * Returned by getIfscCode.
     */
    private String masterIfsc = "";

    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getBankId() { return bankId; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getBankCode() { return bankCode; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankName() { return bankName; }
    public void setIfscStatus(int ifscStatus) { this.ifscStatus = ifscStatus; }
    public int getTransferType() { return ifscStatus; }
    public void setChannels(int channels) { this.channels = channels; }
    public int getChannels() { return channels; }
    public void setVerification(boolean verified) { this.verified = verified; }
    public void setVerifications(boolean verified) { this.verified = verified; }
    public boolean isVerified() { return verified; }
    public void setMasterIfsc(String masterIfsc) { this.masterIfsc = masterIfsc; }
    public String getIfscCode() { return masterIfsc; }
}

