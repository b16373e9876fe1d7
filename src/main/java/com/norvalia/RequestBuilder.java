package com.norvalia;

import com.norvalia.model.ResponseHandler;

/**
 * Builds the sRequest payloads of the web service:
 * <MRREQ><REQTYPE>code</REQTYPE><MOBILENO>own mobile</MOBILENO><SMSPWD>SMS PIN</SMSPWD>
 * then one element per argument, <TAG>xml-escaped value</TAG> ... </MRREQ>.
 * Where the caller gives no code, the code is the one written in the builder.
 */
public class RequestBuilder {

    private static String payload(String reqType, Object... tagsAndValues) {
        StringBuilder sb = new StringBuilder();
        sb.append("<MRREQ><REQTYPE>").append(escape(reqType)).append("</REQTYPE>");
        sb.append("<MOBILENO>").append(escape(ResponseHandler.getMobileNo())).append("</MOBILENO>");
        sb.append("<SMSPWD>").append(escape(ResponseHandler.getSmsPin())).append("</SMSPWD>");
        for (int i = 0; i + 1 < tagsAndValues.length; i += 2) {
            sb.append("<").append(tagsAndValues[i]).append(">")
                    .append(escape(tagsAndValues[i + 1]))
                    .append("</").append(tagsAndValues[i]).append(">");
        }
        sb.append("</MRREQ>");
        return sb.toString();
    }

    // a null value (no image, no member chosen) goes out as an empty element
    private static String escape(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // --- login, OTP, password ---

    // DoLogin: REQTYPE LOGIN; LOGINID, PASSWORD, DEVICEMODEL, OSVERSION, APPVERSION, FLAG
    public static String buildLoginRequest(String userId, String password, String deviceModel, String osVersion, String appVersion, int flag) {
        return payload("LOGIN", "LOGINID", userId, "PASSWORD", password, "DEVICEMODEL", deviceModel,
                "OSVERSION", osVersion, "APPVERSION", appVersion, "FLAG", flag);
    }

    // ValidateOTP: REQTYPE VOTP; OTP (MOBILENO names the member just logged in)
    public static String buildValidateOtpRequest(String otp) {
        return payload("VOTP", "OTP", otp);
    }

    // ForgotPassword: REQTYPE FPWD; MOBILE, SMSPIN, EMAIL
    public static String forgotPasswordRequest(String mobile, String smsPin, String email) {
        return payload("FPWD", "MOBILE", mobile, "SMSPIN", smsPin, "EMAIL", email);
    }

    // --- code only ---

    // GetStateList (GSTL), GetDiscountMatrix (GDM): no further tags
    public static String build(String reqType) {
        return payload(reqType);
    }

    // GetBalance (BAL), QuickTopupRequest (QTR): no further tags
    public static String buildBasicRequest(String reqType) {
        return payload(reqType);
    }

    // EKO_GetIDTypeList (EGITL), HRTC_GetIDProofList (HGIPL), NTD_GetBankList (NGBL): no further tags
    public static String buildRequest(String reqType) {
        return payload(reqType);
    }

    // GetTopupRequestList: REQTYPE GTRL; no further tags
    public static String buildRequest() {
        return payload("GTRL");
    }

    // GetGroupList: REQTYPE GGL; no further tags
    public static String buildBaseRequest() {
        return payload("GGL");
    }

    // GetLastRecharge: REQTYPE GLR; no further tags
    public static String buildDetailRequest() {
        return payload("GLR");
    }

    // scheme list: REQTYPE GSCL; no further tags
    public static String buildSchemeListRequest() {
        return payload("GSCL");
    }

    // --- balance and money movements ---

    // TopupTransfer: REQTYPE TT; MEMBERCODE, AMOUNT, WALLET (1|2), VOUCHER ("1"|"0")
    public static String buildTopupTransfer(String memberCode, double amount, int wallet, String voucherFlag) {
        return payload("TT", "MEMBERCODE", memberCode, "AMOUNT", amount, "WALLET", wallet, "VOUCHER", voucherFlag);
    }

    // MemberDebit: REQTYPE MD; MEMBERCODE, AMOUNT, REMARKS, WALLET
    public static String buildMemberDebit(String memberCode, double amount, String remarks, int wallet) {
        return payload("MD", "MEMBERCODE", memberCode, "AMOUNT", amount, "REMARKS", remarks, "WALLET", wallet);
    }

    // RedeemDiscount: REQTYPE RD; AMOUNT
    public static String buildRedeemDiscount(double amount) {
        return payload("RD", "AMOUNT", amount);
    }

    // MobileRecharge: REQTYPE MR; CUSTNO, AMOUNT, RECHARGETYPE ("0" top-up, "1" scheme), OPCODE
    public static String buildMobileRecharge(String customerNo, double amount, String rechargeType, String operatorCode) {
        return payload("MR", "CUSTNO", customerNo, "AMOUNT", amount, "RECHARGETYPE", rechargeType, "OPCODE", operatorCode);
    }

    // DTHRecharge: REQTYPE DTHR; CUSTNO, AMOUNT, RECHARGETYPE, OPCODE
    public static String buildDthRecharge(String customerNo, double amount, String rechargeType, String operatorCode) {
        return payload("DTHR", "CUSTNO", customerNo, "AMOUNT", amount, "RECHARGETYPE", rechargeType, "OPCODE", operatorCode);
    }

    // PostPaidBillPay: REQTYPE PPB; CUSTNO, AMOUNT, OPCODE
    public static String buildPostpaidBill(String customerNo, double amount, String operatorCode) {
        return payload("PPB", "CUSTNO", customerNo, "AMOUNT", amount, "OPCODE", operatorCode);
    }

    // --- lists and reports ---

    // UB_GetFieldList (UBGFL): SERID
    public static String buildRequest(String reqType, String serviceId) {
        return payload(reqType, "SERID", serviceId);
    }

    // GetBankList (GBL): WALLETID (2 parent's accounts, 3 admin's)
    public static String buildRequest(String reqType, int walletId) {
        return payload(reqType, "WALLETID", walletId);
    }

    // UB_GetMasterList: REQTYPE UBGML; FLDID
    public static String buildMasterListRequest(String fieldId) {
        return payload("UBGML", "FLDID", fieldId);
    }

    // UB_VerifyBill (UBVB): SERID, BILLDATA (FLDID|value$...), LONGITUDE, LATITUDE, ACCURACY
    public static String buildVerifyRequest(String reqType, String serviceId, String billData, String longitude, String latitude, String accuracy) {
        return payload(reqType, "SERID", serviceId, "BILLDATA", billData, "LONGITUDE", longitude, "LATITUDE", latitude, "ACCURACY", accuracy);
    }

    // GetMemberLedger / GetMemberDiscLedger: REQTYPE MLEDGER; FROMDATE, TODATE, MEMBERID ("" = own), WALLET
    public static String buildLedgerRequest(String fromDate, String toDate, String memberId, int wallet) {
        return payload("MLEDGER", "FROMDATE", fromDate, "TODATE", toDate, "MEMBERID", memberId, "WALLET", wallet);
    }

    // DA_GetOfferList: REQTYPE DAGOL; OPCODE, BOXTYPEID, CONNTYPE
    public static String buildDthOfferRequest(String operatorCode, String boxTypeId, String connectionTypeCode) {
        return payload("DAGOL", "OPCODE", operatorCode, "BOXTYPEID", boxTypeId, "CONNTYPE", connectionTypeCode);
    }

    // GetTransactionStatus: REQTYPE GTS; TRNNO, CUSTOMERMOBILE (either may be "")
    public static String buildTransactionStatusRequest(String trnNo, String customerMobile) {
        return payload("GTS", "TRNNO", trnNo, "CUSTOMERMOBILE", customerMobile);
    }

    // GetTransactionReport (TRNREP), UB_TransactionReport (UBTRNREP): FROMDATE, TODATE, OPERATORID ("" = all), STATUSID
    public static String buildReportRequest(String reqType, String fromDate, String toDate, String operatorId, String statusId) {
        return payload(reqType, "FROMDATE", fromDate, "TODATE", toDate, "OPERATORID", operatorId, "STATUSID", statusId);
    }

    // GetVoucherReport: REQTYPE GVR; FROMDATE, TODATE, MEMBERID (may be empty), WALLET
    public static String buildVoucherRequest(String fromDate, String toDate, String memberId, int wallet) {
        return payload("GVR", "FROMDATE", fromDate, "TODATE", toDate, "MEMBERID", memberId, "WALLET", wallet);
    }

    // GetMemberOutstanding: REQTYPE GMO; MEMBERCODE ("" = all downline), WALLET
    public static String buildOutstandingRequest(String memberCode, int wallet) {
        return payload("GMO", "MEMBERCODE", memberCode, "WALLET", wallet);
    }

    // GetTopupList: REQTYPE GTL; MEMBERCODE ("" = all), FROMDATE, TODATE
    public static String buildTopupListRequest(String memberCode, String fromDate, String toDate) {
        return payload("GTL", "MEMBERCODE", memberCode, "FROMDATE", fromDate, "TODATE", toDate);
    }

    // top-ups received: REQTYPE GTRCV; FROMDATE, TODATE, WALLET
    public static String buildTransactionReceiveRequest(String fromDate, String toDate, int wallet) {
        return payload("GTRCV", "FROMDATE", fromDate, "TODATE", toDate, "WALLET", wallet);
    }

    // GetTopupRequestReceipt (GTRR), GetOfflineTransactionReceipt (OFFTRNREC): TRNNO (order id / transaction no.)
    public static String buildReceiptRequest(String reqType, String trnNo) {
        return payload(reqType, "TRNNO", trnNo);
    }

    // GetComplaintStatus: REQTYPE GCS; COMPLAINTID, COMPLAINTDATE (either may be "")
    public static String encodeRequest(String complaintId, String complaintDate) {
        return payload("GCS", "COMPLAINTID", complaintId, "COMPLAINTDATE", complaintDate);
    }

    // WhatsAppRequest: REQTYPE WAR; MSG (the chat text)
    public static String encryptSession(String messageText) {
        return payload("WAR", "MSG", messageText);
    }

    // MemberKYCUpload (MKU): MEMBERID, PANNO, PANIMG, PANFMT, AADHAARNO, AADHAARIMG, AADHAARFMT, DLNO, DLIMG, DLFMT,
    // VOTERNO, VOTERIMG, VOTERFMT, GSTNO, GSTIMG, GSTFMT (images Base64, empty when not given)
    public static String buildRequest(String reqType, String memberId, String panNo, String panImg, String panFmt,
                                      String aadhaarNo, String aadhaarImg, String aadhaarFmt, String dlNo, String dlImg, String dlFmt,
                                      String voterNo, String voterImg, String voterFmt, String gstNo, String gstImg, String gstFmt) {
        return payload(reqType, "MEMBERID", memberId, "PANNO", panNo, "PANIMG", panImg, "PANFMT", panFmt,
                "AADHAARNO", aadhaarNo, "AADHAARIMG", aadhaarImg, "AADHAARFMT", aadhaarFmt, "DLNO", dlNo, "DLIMG", dlImg, "DLFMT", dlFmt,
                "VOTERNO", voterNo, "VOTERIMG", voterImg, "VOTERFMT", voterFmt, "GSTNO", gstNo, "GSTIMG", gstImg, "GSTFMT", gstFmt);
    }

    // --- money transfer, both modules (CM = sender/customer mobile) ---

    // NTD_CustomerLogin (NCSL), NTD_ResendCOTP (NRCOTP), EKO_ResendCOTP (ERCOTP): CM
    public static String buildMobileRequest(String reqType, String mobile) {
        return payload(reqType, "CM", mobile);
    }

    // EKO_CustomerLogin (ECSL): CM
    public static String buildCustomerLoginRequest(String reqType, String mobile) {
        return payload(reqType, "CM", mobile);
    }

    // NTD_ResendROTP (NROTP), NTD_SubmitABOTP (NSABOTP) from the beneficiary list: CM, RNO, OTP ("" on resend)
    public static String buildRequest(String reqType, String senderMobile, String recipientNo, String otp) {
        return payload(reqType, "CM", senderMobile, "RNO", recipientNo, "OTP", otp);
    }

    // NTD_SubmitABOTP (NSABOTP), NTD_ResendROTP (NROTP): CM, RNO, OTP ("" on resend)
    public static String buildOtpRequest(String reqType, String senderMobile, String recipientNo, String otp) {
        return payload(reqType, "CM", senderMobile, "RNO", recipientNo, "OTP", otp);
    }

    // NTD_SubmitDBOTP (NSDBOTP): CM, RNO, OTP
    public static String buildDbOtpRequest(String reqType, String senderMobile, String recipientNo, String otp) {
        return payload(reqType, "CM", senderMobile, "RNO", recipientNo, "OTP", otp);
    }

    // NTD_DeleteBeneficiary (NDB): CM, RNO
    public static String buildSecureRequest(String reqType, String senderMobile, String recipientNo) {
        return payload(reqType, "CM", senderMobile, "RNO", recipientNo);
    }

    // NTD_VerifyCustomer (NVC): CM, OTP
    public static String buildVerifyRequest(String reqType, String mobile, String otp) {
        return payload(reqType, "CM", mobile, "OTP", otp);
    }

    // NTD_CustomerEnroll (NCENR): CM, FNAME, LNAME, ADD1, ADD2, ADD3, PINCODE, CITY, STATE (state name)
    public static String buildEnrollRequest(String reqType, String mobile, String firstName, String lastName, String address1,
                                            String address2, String address3, String pincode, String city, String stateName) {
        return payload(reqType, "CM", mobile, "FNAME", firstName, "LNAME", lastName, "ADD1", address1, "ADD2", address2,
                "ADD3", address3, "PINCODE", pincode, "CITY", city, "STATE", stateName);
    }

    // NTD_GetTransactionCharge (NGTC), NTD_TransactionRequest (NTR): AMT, MODE (1 IMPS, 2 NEFT), CM, RID, LONGITUDE, LATITUDE, ACCURACY
    public static String buildTransactionRequest(String reqType, String amount, int mode, String senderMobile, String recipientId,
                                                 String longitude, String latitude, String accuracy) {
        return payload(reqType, "AMT", amount, "MODE", mode, "CM", senderMobile, "RID", recipientId,
                "LONGITUDE", longitude, "LATITUDE", latitude, "ACCURACY", accuracy);
    }

    // NTD_VerifyBeneficiary (NVB): CM, RNM, BANKID, ACNO, IFSC
    public static String buildVerifyBeneficiaryRequest(String reqType, String senderMobile, String recipientName, int bankId,
                                                       String accountNo, String ifsc) {
        return payload(reqType, "CM", senderMobile, "RNM", recipientName, "BANKID", bankId, "ACNO", accountNo, "IFSC", ifsc);
    }

    // NTD_AddBeneficiary (NAB): CM, RNM, RMNO, ACNO, IFSC, BANKID
    public static String buildAddBeneficiaryRequest(String reqType, String senderMobile, String recipientName, String recipientMobile,
                                                    String accountNo, String ifsc, int bankId) {
        return payload(reqType, "CM", senderMobile, "RNM", recipientName, "RMNO", recipientMobile, "ACNO", accountNo,
                "IFSC", ifsc, "BANKID", bankId);
    }

    // NTD_TransactionReport (NTRP): FROMDATE, TODATE, STATUS (-2..4), RM, CM, TID
    public static String buildRequest(String reqType, String fromDate, String toDate, int status, String recipientMobile,
                                      String senderMobile, String trnId) {
        return payload(reqType, "FROMDATE", fromDate, "TODATE", toDate, "STATUS", status, "RM", recipientMobile,
                "CM", senderMobile, "TID", trnId);
    }

    // EKO_GetBankList (EGBL): BKID (0 = all banks)
    public static String buildBankListRequest(String reqType, int bankId) {
        return payload(reqType, "BKID", bankId);
    }

    // EKO_CustomerEnroll: REQTYPE ECENR; LOGID, CNO, GENDER, FNAME, LNAME, DOB, SAL, ADD, AADHAAR, CITY, PAN, STATE, PINCODE
    // (no customer mobile among the arguments: the sender is the one last looked up with ECSL)
    public static String getEnrollRequest(String sessionId, String senderId, String gender, String firstName, String lastName,
                                          String dob, String salutation, String address, String aadhaar, String city,
                                          String pan, String state, String pincode) {
        return payload("ECENR", "LOGID", sessionId, "CNO", senderId, "GENDER", gender, "FNAME", firstName, "LNAME", lastName,
                "DOB", dob, "SAL", salutation, "ADD", address, "AADHAAR", aadhaar, "CITY", city, "PAN", pan,
                "STATE", state, "PINCODE", pincode);
    }

    // EKO_KYCUpload: REQTYPE EKYC; LOGID, FNAME, LNAME, DOB, SAL, ADD, AADHAAR, CITY, PAN, STATE, PINCODE, CM (the sender),
    // IDTYPE, IDNO, UCN, PIN, P1IMG/P1FMT, P2IMG/P2FMT, PHIMG/PHFMT (base64 images or PDFs and their formats)
    public static String getKycRequest(String sessionId, String firstName, String lastName, String dob, String salutation,
                                       String address, String aadhaar, String city, String pan, String state, String pincode,
                                       String customerMobile, String idType, String idNumber, String ucn, String pin,
                                       String proof1, String proof1Format, String proof2, String proof2Format,
                                       String photo, String photoFormat) {
        return payload("EKYC", "LOGID", sessionId, "FNAME", firstName, "LNAME", lastName, "DOB", dob, "SAL", salutation,
                "ADD", address, "AADHAAR", aadhaar, "CITY", city, "PAN", pan, "STATE", state, "PINCODE", pincode,
                "CM", customerMobile, "IDTYPE", idType, "IDNO", idNumber, "UCN", ucn, "PIN", pin, "P1IMG", proof1,
                "P1FMT", proof1Format, "P2IMG", proof2, "P2FMT", proof2Format, "PHIMG", photo, "PHFMT", photoFormat);
    }

    // EKO_SubmitCOTP: REQTYPE ECOTP; OTP, CM, CNO
    public static String buildCustomerOtpRequest(String otp, String customerMobile, String customerId) {
        return payload("ECOTP", "OTP", otp, "CM", customerMobile, "CNO", customerId);
    }

    // EKO_ResendRefundOTP (ERROTP): OTP
    public static String buildRefundOtpRequest(String reqType, String otp) {
        return payload(reqType, "OTP", otp);
    }

    // EKO_SubmitAROTP (EAROTP), EKO_SubmitDROTP (EDROTP): CM, RID, OTP
    public static String buildRecipientOtpRequest(String reqType, String customerMobile, String recipientId, String otp) {
        return payload(reqType, "CM", customerMobile, "RID", recipientId, "OTP", otp);
    }

    // EKO_ResendAROTP (ERAROTP), EKO_ResendDROTP (ERDROTP): CM, RID; NTD_ResendROTP (NROTP) from NTDMTSend: CM, RID = the RNO
    public static String buildResendRecipientOtpRequest(String reqType, String customerMobile, String recipientId) {
        return payload(reqType, "CM", customerMobile, "RID", recipientId);
    }

    // EKO_VerifyRecipient (EVR): CM, BKID, ACNO, IFSC
    public static String buildVerifyAccountRequest(String reqType, String customerMobile, String bankId, String accountNo, String ifsc) {
        return payload(reqType, "CM", customerMobile, "BKID", bankId, "ACNO", accountNo, "IFSC", ifsc);
    }

    // EKO_AddRecipient (EAR): CM, BKID, ACNO, IFSC, RNM, RMNO, MODE (1 = HVT, OTP follows)
    public static String buildAddRecipientRequest(String reqType, String customerMobile, String bankId, String accountNo, String ifsc,
                                                  String recipientName, String recipientMobile, int addMode) {
        return payload(reqType, "CM", customerMobile, "BKID", bankId, "ACNO", accountNo, "IFSC", ifsc,
                "RNM", recipientName, "RMNO", recipientMobile, "MODE", addMode);
    }

    // EKO_DeleteRecipient (EDR): CM, RID
    public static String buildDeleteRecipientRequest(String reqType, String customerMobile, String recipientId) {
        return payload(reqType, "CM", customerMobile, "RID", recipientId);
    }

    // EKO_TransactionRequest (ETR): LOGID, RNM, NUMBER, RID, CM, LONGITUDE, LATITUDE, ACCURACY, IMPS (1|0)
    public static String getTransferRequest(String reqType, String sessionId, String name, String number, String code, String mobileNo,
                                            String longitude, String latitude, String accuracy, int imps) {
        return payload(reqType, "LOGID", sessionId, "RNM", name, "NUMBER", number, "RID", code, "CM", mobileNo,
                "LONGITUDE", longitude, "LATITUDE", latitude, "ACCURACY", accuracy, "IMPS", imps);
    }

    // EKO_TransactionReport (ETRP): FROMDATE, TODATE, STATUS (-1..4), RM, CM, TID
    public static String getReportRequest(String reqType, String fromDate, String toDate, int status, String recipientMobile,
                                          String senderMobile, String trnId) {
        return payload(reqType, "FROMDATE", fromDate, "TODATE", toDate, "STATUS", status, "RM", recipientMobile,
                "CM", senderMobile, "TID", trnId);
    }

    // EKO_TransactionRefund (ETREF): TID, REFID
    public static String getRefundRequest(String reqType, String trnId, String refId) {
        return payload(reqType, "TID", trnId, "REFID", refId);
    }

    // EKO_TransactionInquiry (ETINQ): TID
    public static String getInquiryRequest(String reqType, String trnId) {
        return payload(reqType, "TID", trnId);
    }
}
