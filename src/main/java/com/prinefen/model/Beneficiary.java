package com.prinefen.model;

import java.util.ArrayList;

/**
 * A recipient of the money-transfer customer (EKO recipient RNO, RID, RNM, RMNO, RBID, RBNM, RIFSC,
 * RACNO, OVS, IIS), plus the module's static recipient list and the values of the transfer in
 * progress. The chosen recipient is element 0 of the list.
 */
public class Beneficiary {

    private static ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
    private static String verifiedName = "";
    private static String amount = "";
    private static String transferMode = "";
    private static int otpFlag;
    private static String transactionId = "";
    private static String transactionTime = "";

    private String recipientNo = "";
    private String recipientId = "";
    private String recipientName = "";
    private String recipientMobile = "";
    private String bankId = "";
    private String bankName = "";
    private String ifscCode = "";
    private String accountNo = "";
    private int ovs;
    private int iis;

    public static ArrayList<Beneficiary> getBeneficiaryList() { return beneficiaryList; }
    public static void setBeneficiaryList(ArrayList<Beneficiary> list) { beneficiaryList = list; }
    public static void setRecipientList(ArrayList<Beneficiary> list) { beneficiaryList = list; }

    /** Account holder name returned by the account verification. */
    public static void setVerifiedName(String value) { verifiedName = value; }
    public static String getRecipientName() { return verifiedName; }

    public static void setAmount(String value) { amount = value; }
    public static String getAmount() { return amount; }
    public static void setTransferMode(String value) { transferMode = value; }
    public static String getTransferMode() { return transferMode; }

    /** 1 when the last add/delete must still be confirmed with an OTP. */
    public static void setOtpFlag(int value) { otpFlag = value; }
    public static int getOtpFlag() { return otpFlag; }

    // Never set anywhere: read as empty text.
    public static String getNumber() { return ""; }

    /** The last transfer's id and time (the transfer reply's TID and TD), shown on the success screen. */
    public static void setTransactionId(String value) { transactionId = value; }
    public static String getTransactionId() { return transactionId; }
    public static void setTransactionTime(String value) { transactionTime = value; }
    public static String getTransactionTime() { return transactionTime; }

    public void setRecipientNo(String value) { recipientNo = value; }
    public String getReceiverNo() { return recipientNo; }
    public void setRecipientId(String value) { recipientId = value; }
    public String getRecipientId() { return recipientId; }
    public String getCode() { return recipientId; }
    public void setRecipientName(String value) { recipientName = value; }
    public String getName() { return recipientName; }
    public void setRecipientMobile(String value) { recipientMobile = value; }
    public String getMobileNo() { return recipientMobile; }
    public void setBankId(String value) { bankId = value; }
    public void setBankName(String value) { bankName = value; }
    public String getBankName() { return bankName; }
    public void setIfscCode(String value) { ifscCode = value; }
    public void setIfsc(String value) { ifscCode = value; }
    public String getIfscCode() { return ifscCode; }
    public void setAccountNo(String value) { accountNo = value; }
    public String getAccountNo() { return accountNo; }
    /** OVS: 1 once the recipient is verified. */
    public void setOvs(int value) { ovs = value; }
    public int getOvs() { return ovs; }
    public int getCommissionType() { return ovs; }
    /** IIS: 1 when IMPS can be scheduled for this recipient. */
    public void setIis(int value) { iis = value; }
    public int getImpsSchedule() { return iis; }
}
