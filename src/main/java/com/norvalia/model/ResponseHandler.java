/*
 * Keeps in static fields, for the whole process: the status code, message and raw text of the last
 * web-service reply; the logged-in member's login values; and the company contact details. Values
 * are written through setters and read through getters. Many setters and getters are aliases over
 * one field, so whatever was last written under any name is what every alias returns. A few
 * getters return fixed values instead of a stored field. No method clears the fields, so values
 * stay until overwritten.
 */
package com.norvalia.model;

import com.norvalia.data.ApiConfig;

/**
 * Holds the values of the last web-service reply and of the logged-in member (DoLogin), for the
 * whole app. One static store: each value has one field, read and written under the names the
 * screens use.
 */
public class ResponseHandler {

    // last reply
    private static String statusCode = "";
    private static String statusMessage = "";
    /**
     * Raw reply text, set by setResponseData and read back by getResponseString.
     */
    private static String responseData = "";

    // login
    private static String loginId = "";
    private static String password = "";
    private static String mobileNo = "";
    private static String smsPassword = "";
    private static boolean smsPinRequired = false;
    private static String balance = "";
    /**
     * Starts at "0" while the other strings start at "", so getDiscount gives "0" before anything
     * sets it.
     */
    private static String discount = "0";
    private static String outstanding = "";
    private static String memberId = "";
    private static String memberCode = "";
    private static String firm = "";
    private static String firstName = "";
    private static String lastName = "";
    private static String birthDate = "";
    private static String commission = "";
    private static String email = "";
    private static String address = "";
    private static String city = "";
    private static String pattern = "";
    private static String parentName = "";
    private static String parentFirm = "";
    private static String parentMobile = "";
    private static String parentId = "";
    private static String rtLevel = "";
    private static String levelLimit = "";
    private static String version = "";
    private static String oldVersion = "";
    private static String androidPath = "";
    /**
     * walletType, tc and otpStatus are ints that read 0 until their setters run.
     */
    private static int walletType = 0;
    private static int tc = 0;
    private static int otpStatus = 0;
    private static String developerId = "";
    /**
     * Starts as an empty array, so a loop over the rights before login runs zero times.
     * setMemberRights stores the caller's array itself, so getMemberRights and getServiceIds both
     * hand out that same array.
     */
    private static String[] memberRights = new String[0];
    private static String smsTo = "";
    private static String memberType = "";
    private static String loginLogId = "";
    private static String ctWallet = "";
    private static String ctToken = "";
    private static String path = "";
    private static String showPopupPages = "";
    private static String paymentChannelName = "";
    private static String paymentChannelCode = "";
    private static int serviceTypeId = 0;
    private static int channelNo = 0;
    private static boolean ctcsEnabled = false;

    // company contact
    private static String customerCareNo = "";
    private static String customerCareEmail = "";
    private static String customerCareSite = "";
    private static String customerCareAddress1 = "";
    private static String customerCareAddress2 = "";
    private static String customerCareAddress3 = "";
    private static String customerCareCity = "";
    private static String customerCareState = "";

    // status code (STCODE)
    public static void setStatusCode(String value) { statusCode = value; }
    /**
     * setStatusCode, setResponseStatus, setLastResponse and setStatusText all overwrite
     * statusCode, and the last call wins.
     */
    public static void setResponseStatus(String value) { statusCode = value; }
    public static void setLastResponse(String value) { statusCode = value; }
    public static void setStatusText(String value) { statusCode = value; }
    public static String getStatusCode() { return statusCode; }
    /**
     * getStatusCode, getResponseCode, getResponseStatus, getStatus and getRole all return that one
     * code.
     */
    public static String getResponseCode() { return statusCode; }
    public static String getResponseStatus() { return statusCode; }
    public static String getStatus() { return statusCode; }
    public static String getRole() { return statusCode; }

    // status message (STMSG)
    public static void setStatusMessage(String value) { statusMessage = value; }
    /**
     * setStatusMessage and setMessage both write statusMessage, which all three getters below
     * return.
     */
    public static void setMessage(String value) { statusMessage = value; }
    public static String getStatusMessage() { return statusMessage; }
    public static String getResponseMessage() { return statusMessage; }
    public static String getMessage() { return statusMessage; }

    // raw response
    public static void setResponseData(String value) { responseData = value; }
    public static String getResponseString() { return responseData; }

    public static void setLoginId(String value) { loginId = value; }
    public static String getLoginId() { return loginId; }
    /**
     * getUserId returns the same value as getLoginId.
     */
    public static String getUserId() { return loginId; }

    public static void setPassword(String value) { password = value; }
    public static String getPassword() { return password; }

    // own mobile (MOBNO)
    public static void setMobileNo(String value) { mobileNo = value; }
    public static String getMobileNo() { return mobileNo; }
    /**
     * getMobileNo, getMobileNumber and getSessionId all return the member's own MOBNO;
     * BclListRequest trims it into its MOBILENO element.
     */
    public static String getMobileNumber() { return mobileNo; }
    public static String getSessionId() { return mobileNo; }

    // SMS PIN (SMSPWD)
    public static void setSmsPassword(String value) { smsPassword = value; }
    /**
     * All three getters return the stored SMS PIN; BclListRequest trims it into its SMSPWD
     * element.
     */
    public static String getSmsPin() { return smsPassword; }
    public static String getSmsPassword() { return smsPassword; }
    public static String getSmsPwd() { return smsPassword; }

    public static void setSmsPinRequired(boolean value) { smsPinRequired = value; }
    /**
     * False until the setter runs; isPinRequired returns the same flag.
     */
    public static boolean isSmsPinRequired() { return smsPinRequired; }
    public static boolean isPinRequired() { return smsPinRequired; }

    public static void setBalance(String value) { balance = value; }
    public static String getBalance() { return balance; }
    public static String getBalanceText() { return balance; }

    /**
     * setBalanceDetail also writes discount. After setDiscount("5") and then
     * setBalanceDetail("2"), getDiscount and getDiscountAmount both return "2".
     */
    public static void setBalanceDetail(String value) { discount = value; }
    public static void setDiscount(String value) { discount = value; }
    public static String getDiscount() { return discount; }
    public static String getDiscountAmount() { return discount; }

    /**
     * Three setter names share one outstanding field, which only getOutstanding reads.
     */
    public static void setOsValue(String value) { outstanding = value; }
    public static void setOs(String value) { outstanding = value; }
    public static void setOutstanding(String value) { outstanding = value; }
    public static String getOutstanding() { return outstanding; }

    public static void setMemberId(String value) { memberId = value; }
    public static String getMemberId() { return memberId; }
    /**
     * getProfileImageId returns the member id.
     */
    public static String getProfileImageId() { return memberId; }

    public static void setMemberCode(String value) { memberCode = value; }
    public static String getMemberCode() { return memberCode; }

    public static void setFirm(String value) { firm = value; }
    public static String getFirm() { return firm; }

    public static void setFirstName(String value) { firstName = value; }
    /**
     * getUserName returns only the first name; the last name is kept in its own field.
     */
    public static String getUserName() { return firstName; }
    public static String getFirstName() { return firstName; }

    public static void setLastName(String value) { lastName = value; }
    public static String getLastName() { return lastName; }

    public static void setBirthDate(String value) { birthDate = value; }
    public static String getBirthDate() { return birthDate; }

    public static void setCommission(String value) { commission = value; }
    public static String getCommission() { return commission; }

    public static void setEmail(String value) { email = value; }
    public static String getEmail() { return email; }

    public static void setAddress(String value) { address = value; }
    public static String getAddress() { return address; }

    public static void setCity(String value) { city = value; }
    public static String getCity() { return city; }

    public static void setPattern(String value) { pattern = value; }
    public static String getPattern() { return pattern; }

    public static void setParentName(String value) { parentName = value; }
    public static String getParentName() { return parentName; }

    public static void setParentFirm(String value) { parentFirm = value; }
    public static String getParentFirm() { return parentFirm; }

    public static void setParentMobile(String value) { parentMobile = value; }
    public static String getParentMobile() { return parentMobile; }

    public static void setParentId(String value) { parentId = value; }

    // user level (RTLEVEL)
    public static void setRtLevel(String value) { rtLevel = value; }
    /**
     * All five getters, getMinLevel included, return the RTLEVEL text as stored; nothing here
     * compares or parses it.
     */
    public static String getUserLevel() { return rtLevel; }
    public static String getLevel() { return rtLevel; }
    public static String getMinLevel() { return rtLevel; }
    public static String getMemberLevel() { return rtLevel; }
    public static String getCurrentLevel() { return rtLevel; }

    // level threshold
    public static void setLevelLimit(String value) { levelLimit = value; }
    /**
     * Six getters, including both getMaxLevel and getMinimumLevel, return this one threshold
     * string.
     */
    public static String getLevelLimit() { return levelLimit; }
    public static String getMaxLevel() { return levelLimit; }
    public static String getLevelThreshold() { return levelLimit; }
    public static String getRetailerLevel() { return levelLimit; }
    public static String getMaxMemberLevel() { return levelLimit; }
    public static String getMinimumLevel() { return levelLimit; }

    // newest (VER) and minimum (MVER) app version
    public static void setVersion(String value) { version = value; }
    /**
     * getMaxAmount returns the VER value from setVersion, and getMinAmount below returns the MVER
     * value from setOldVersion.
     */
    public static String getMaxAmount() { return version; }
    public static void setOldVersion(String value) { oldVersion = value; }
    public static String getMinAmount() { return oldVersion; }

    public static void setAndroidPath(String value) { androidPath = value; }
    /**
     * getPlayStoreUrl returns the path stored by setAndroidPath.
     */
    public static String getPlayStoreUrl() { return androidPath; }

    // wallet count (WT)
    public static void setWalletType(int value) { walletType = value; }
    /**
     * Four getters return the same WT count.
     */
    public static int getWalletType() { return walletType; }
    public static int getWalletCount() { return walletType; }
    public static int getWalletMode() { return walletType; }
    public static int getAccountType() { return walletType; }

    public static void setTc(int value) { tc = value; }
    /**
     * getTermsAccepted returns the int stored by setTc.
     */
    public static int getTermsAccepted() { return tc; }

    public static void setOtpStatus(int value) { otpStatus = value; }
    public static int getOtpStatus() { return otpStatus; }
    /**
     * getOtpRequired returns the same value as getOtpStatus.
     */
    public static int getOtpRequired() { return otpStatus; }

    // device token held by the server (DEVID)
    public static void setDeveloperId(String value) { developerId = value; }
    /**
     * getRegisteredToken returns what setDeveloperId stored.
     */
    public static String getRegisteredToken() { return developerId; }

    // rights (MRIGHTS)
    public static void setMemberRights(String[] value) { memberRights = value; }
    public static String[] getMemberRights() { return memberRights; }
    public static String[] getServiceIds() { return memberRights; }

    public static void setSmsTo(String value) { smsTo = value; }
    public static void setMemberType(String value) { memberType = value; }
    public static void setLoginLogId(String value) { loginLogId = value; }
    public static void setCtWallet(String value) { ctWallet = value; }
    public static void setCtToken(String value) { ctToken = value; }
    public static void setPath(String value) { path = value; }
    public static void setShowPopupPages(String value) { showPopupPages = value; }
    public static void setPaymentChannelName(String value) { paymentChannelName = value; }
    public static void setPaymentChannelCode(String value) { paymentChannelCode = value; }
    public static void setServiceTypeId(int value) { serviceTypeId = value; }
    public static void setChannelNo(int value) { channelNo = value; }
    public static void setCtcsEnabled(boolean value) { ctcsEnabled = value; }

    // company contact (CU*)
    public static void setCustomerCareNo(String value) { customerCareNo = value; }
    /**
     * getMobile returns the customer care number; the member's own number comes from getMobileNo.
     */
    public static String getMobile() { return customerCareNo; }
    public static void setCustomerCareEmail(String value) { customerCareEmail = value; }
    public static String getCustomerCareEmail() { return customerCareEmail; }
    public static void setCustomerCareSite(String value) { customerCareSite = value; }
    public static String getSiteUrl() { return customerCareSite; }
    public static void setCustomerCareAddress1(String value) { customerCareAddress1 = value; }
    /**
     * getAddressLine1 to getAddressLine3 return the three care address lines, and getAddressLine4
     * returns the care city.
     */
    public static String getAddressLine1() { return customerCareAddress1; }
    public static void setCustomerCareAddress2(String value) { customerCareAddress2 = value; }
    public static String getAddressLine2() { return customerCareAddress2; }
    public static void setCustomerCareAddress3(String value) { customerCareAddress3 = value; }
    public static String getAddressLine3() { return customerCareAddress3; }
    public static void setCustomerCareCity(String value) { customerCareCity = value; }
    public static String getAddressLine4() { return customerCareCity; }
    public static void setCustomerCareState(String value) { customerCareState = value; }
    /**
     * getPinCode returns the care state value; the separate getPincode below returns a fixed empty
     * string.
     */
    public static String getPinCode() { return customerCareState; }

    // never sent by the server: the values the screens need
    public static String getChatTitle() { return "Chat"; }
    public static String getChatMenuTitle() { return getChatTitle(); }
    /**
     * Returned as the text "30000", so callers have to parse it themselves.
     */
    public static String getRefreshInterval() { return "30000"; }
    /**
     * Delegates to ApiConfig.getAppName on each call.
     */
    public static String getHeaderTitle() { return ApiConfig.getAppName(); }
    /**
     * getRechargeMode and getPaymentMode delegate to getRechargeFlag, so all three return "0".
     */
    public static String getRechargeFlag() { return "0"; }
    public static String getRechargeMode() { return getRechargeFlag(); }
    public static String getPaymentMode() { return getRechargeFlag(); }
    /**
     * getStateId always returns 0 and getPincode always returns "".
     */
    public static int getStateId() { return 0; }
    public static String getPincode() { return ""; }
}
