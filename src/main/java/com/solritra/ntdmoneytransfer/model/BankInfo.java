package com.solritra.ntdmoneytransfer.model;

/**
 * One bank of the money-transfer bank list (NTD_GetBankList): id, name, master IFSC and whether
 * the account can be verified (0 = no).
 */
public class BankInfo {

    private int bankId;
    private String bankName = "";
    private String masterIfsc = "";
    private int accVerify;

    public void setBankId(int bankId) { this.bankId = bankId; }
    public int getBankId() { return bankId; }

    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankName() { return bankName; }

    public void setMasterIfsc(String masterIfsc) { this.masterIfsc = masterIfsc; }
    public String getMasterIfsc() { return masterIfsc; }

    public void setAccVerify(int accVerify) { this.accVerify = accVerify; }
    public int getAccVerify() { return accVerify; }
}
