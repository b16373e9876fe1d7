/*
 * Carries one downline member's row as eight text fields, filled through the setters and read back
 * unchanged through the getters. Balance, DMR balance and commission stay strings and are never
 * parsed or checked here.
 */
package com.norvalia.model;

/** A downline member (GetMemberList row). */
public class MemberInfo {
    /**
     * Every field starts as an empty string, so a getter returns "" for any column never set,
     * unless a setter was given null.
     */
    private String memberName = "";
    private String memberCode = "";
    private String memberId = "";
    private String firmName = "";
    private String mobileNumber = "";
    private String commission = "";
    private String balance = "";
    private String dmrBalance = "";

    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getMemberName() { return memberName; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }
    public String getMemberCode() { return memberCode; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getMemberId() { return memberId; }
    public void setFirmName(String firmName) { this.firmName = firmName; }
    public String getFirmName() { return firmName; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getMobileNumber() { return mobileNumber; }
    public void setCommission(String commission) { this.commission = commission; }
    public String getCommission() { return commission; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }
    public void setDmrBalance(String dmrBalance) { this.dmrBalance = dmrBalance; }
    public String getDmrBalance() { return dmrBalance; }
}

