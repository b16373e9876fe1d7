/*
 * Carries one member's row as eight strings, each empty by default, with a plain getter and setter
 * for every field. Amounts such as balance and outstanding stay as text, so any arithmetic or
 * sorting must parse them first. A field that was never set reads as an empty string, not as zero
 * or null.
 */
package com.norvalia.data;

/** A member's balance and outstanding amount. */
public class OutstandingItem {
    private String memberName = "";
    private String memberCode = "";
    private String mobile = "";
    /**
     * Kept exactly as the caller passes it; no number format is checked here.
     */
    private String balance = "";
    private String outstanding = "";
    private String refill = "";
    private String received = "";
    private String debit = "";

    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getMemberName() { return memberName; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }
    public String getMemberCode() { return memberCode; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getMobile() { return mobile; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }
    public void setOutstanding(String outstanding) { this.outstanding = outstanding; }
    public String getOutstanding() { return outstanding; }
    public void setRefill(String refill) { this.refill = refill; }
    public String getRefill() { return refill; }
    public void setReceived(String received) { this.received = received; }
    public String getReceived() { return received; }
    public void setDebit(String debit) { this.debit = debit; }
    public String getDebit() { return debit; }
}

