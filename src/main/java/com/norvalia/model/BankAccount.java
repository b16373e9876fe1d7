/*
 * Holds a bank id, a bank name and an account number as strings. Each is empty until set and is
 * read back unchanged through its getter.
 */
package com.norvalia.model;

/** A bank account that receives fund-request payments. */
public class BankAccount {
    private String bankId = "";
    private String bankName = "";
    private String accountNo = "";

    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getBankId() { return bankId; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankName() { return bankName; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
    public String getAccountNo() { return accountNo; }
}

