package com.prinefen.model;

/**
 * The money-transfer customer (sender) session: filled by registration, the mobile dialog and the
 * customer login reply, read by the EKO screens and requests. One value may be read under several
 * names.
 */
public class TransferSession {

    private static String customerMobile = "";
    private static String customerName = "";
    private static String loginId = "";
    private static String customerNo = "";
    private static String customerState = "";
    private static String customerStateDesc = "";
    private static String remainingLimit = "";
    private static String usedLimit = "";
    private static String currency = "";
    private static String rvc = "";

    public static void setMobileNumber(String value) { customerMobile = value; }
    public static void setCustomerMobile(String value) { customerMobile = value; }
    public static String getMobileNumber() { return customerMobile; }
    public static String getCustomerMobile() { return customerMobile; }
    public static String getMobileNo() { return customerMobile; }
    /** The enrolment's sender is the customer being registered, known by mobile. */
    public static String getSenderId() { return customerMobile; }

    public static void setCustomerName(String value) { customerName = value; }
    public static String getCustomerName() { return customerName; }
    public static String getSenderName() { return customerName; }

    /** LOGID of the customer login: the session the later calls run in. */
    public static void setLoginId(String value) { loginId = value; }
    public static String getLogId() { return loginId; }
    public static String getSessionId() { return loginId; }

    public static void setCustomerNo(String value) { customerNo = value; }
    public static String getCustomerId() { return customerNo; }

    public static void setCustomerState(String value) { customerState = value; }

    public static void setCustomerStateDesc(String value) { customerStateDesc = value; }
    public static String getCustomerStatus() { return customerStateDesc; }

    public static void setRemainingLimit(String value) { remainingLimit = value; }
    public static String getLimit() { return remainingLimit; }

    public static void setUsedLimit(String value) { usedLimit = value; }
    public static String getBcLimit() { return usedLimit; }

    public static void setCurrency(String value) { currency = value; }
    public static String getCurrency() { return currency; }

    public static void setRvc(String value) { rvc = value; }
    public static String getVerifyCharge() { return rvc; }

    /** The login reply carries no OTP flag, so no OTP step is required after it. */
    public static String getOtpRequired() { return "0"; }
}
