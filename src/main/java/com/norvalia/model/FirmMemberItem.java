/*
 * Holds five strings for one member, each empty until set. Most fields have one setter but several
 * getter aliases: getName and getMemberName return the firm name, getMemberMobile returns the
 * mobile, getFirmCode returns the member code and getFirmId returns the member id.
 */
package com.norvalia.model;

/** A distributor/member row of the local member table, as the member pickers show it. */
public class FirmMemberItem {
    private String firmName = "";
    private String mobile = "";
    private String memberCode = "";
    private String memberId = "";
    private String balance = "";

    public void setFirmName(String firmName) { this.firmName = firmName; }
    public String getFirmName() { return firmName; }
    public String getName() { return firmName; }
    public String getMemberName() { return firmName; }
    /**
     * The setter is named setMobileNumber, while the getters are getMobile and getMemberMobile.
     */
    public void setMobileNumber(String mobile) { this.mobile = mobile; }
    public String getMobile() { return mobile; }
    public String getMemberMobile() { return mobile; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }
    public String getMemberCode() { return memberCode; }
    public String getFirmCode() { return memberCode; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getMemberId() { return memberId; }
    public String getFirmId() { return memberId; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }
}

