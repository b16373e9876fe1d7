/*
 * Holds the money-transfer form state in static fields, so every screen in the process reads and
 * writes one shared copy. Nothing here is per-instance and nothing is cleared here, so a value
 * lasts until a setter overwrites it. Most sender, beneficiary and transfer fields can only be
 * written here. The KYC fields (proof type, value, PIN, UCN, and the proof and photo data and
 * types) have getters for the screens that read them back. Some getters return fixed empty text,
 * and getFirstName reads through to TransferSession, so none of these reflect a setter of this
 * class.
 */
package com.prinefen.model;

/**
 * Form values of the money-transfer module kept between screens: the sender/beneficiary fields
 * cleared by MoneyTransferHome and the KYC form (proof type, number, PIN, UCN and the proof and
 * photo files as base64 or path).
 */
public class TransferSessionStore {

    /**
     * Every text field starts as "", so a getter called before its setter returns empty text, not
     * null.
     */
    private static String senderDetail = "", senderName = "", senderMobile = "", senderId = "";
    private static String beneficiaryName = "", beneficiaryMobile = "", beneficiaryId = "";
    private static String bankName = "", accountNumber = "", ifscCode = "";
    private static String transferAmount = "", transactionId = "", kycStatus = "";
    private static String proofTypeId = "", proofValue = "", pin = "", ucn = "";
    private static String proof1Data = "", proof1Type = "", proof2Data = "", proof2Type = "";
    private static String photoData = "", photoType = "";
    /**
     * Both ints are 0 until their setters run, so 0 is also what a reader sees before any value
     * was stored.
     */
    private static int selectedProofPosition;
    /**
     * Written by setKycDetailsState, but no getter of this class reads it back.
     */
    private static int kycDetailsState;

    public static void setSenderDetail(String value) { senderDetail = value; }
    /**
     * Stores the number as its decimal text, so 3 becomes "3" and senderDetail stays a String
     * under both overloads.
     */
    public static void setSenderDetail(int value) { senderDetail = String.valueOf(value); }
    public static void setSenderName(String value) { senderName = value; }
    public static void setSenderMobile(String value) { senderMobile = value; }
    public static void setSenderId(String value) { senderId = value; }
    public static void setBeneficiaryName(String value) { beneficiaryName = value; }
    public static void setBeneficiaryMobile(String value) { beneficiaryMobile = value; }
    public static void setBeneficiaryId(String value) { beneficiaryId = value; }
    public static void setBankName(String value) { bankName = value; }
    public static void setAccountNumber(String value) { accountNumber = value; }
    public static void setIfscCode(String value) { ifscCode = value; }
    public static void setTransferAmount(String value) { transferAmount = value; }
    public static void setTransactionId(String value) { transactionId = value; }
    public static void setKycStatus(String value) { kycStatus = value; }

    /**
     * The KYC fields from here on are stored so that later screens can read them back through the
     * matching getters.
     */
    public static void setProofTypeId(String value) { proofTypeId = value; }
    public static String getProofTypeId() { return proofTypeId; }
    public static void setProofValue(String value) { proofValue = value; }
    public static String getProofValue() { return proofValue; }
    public static void setPin(String value) { pin = value; }
    public static String getPin() { return pin; }
    public static void setUcn(String value) { ucn = value; }
    public static String getUcn() { return ucn; }
    /**
     * The position is kept as given, with no range check against any list.
     */
    public static void setSelectedProofPosition(int value) { selectedProofPosition = value; }
    public static int getSelectedProofPosition() { return selectedProofPosition; }
    public static void setKycDetailsState(int value) { kycDetailsState = value; }

    /**
     * Each proof or photo keeps its content and its type in separate fields, so set both together
     * or a reader may pair new data with an old type.
     */
    public static void setProof1Data(String value) { proof1Data = value; }
    public static String getProof1Data() { return proof1Data; }
    public static void setProof1Type(String value) { proof1Type = value; }
    public static String getProof1Type() { return proof1Type; }
    public static void setProof2Data(String value) { proof2Data = value; }
    public static String getProof2Data() { return proof2Data; }
    public static void setProof2Type(String value) { proof2Type = value; }
    public static String getProof2Type() { return proof2Type; }
    public static void setPhotoData(String value) { photoData = value; }
    public static String getPhotoData() { return photoData; }
    public static void setPhotoType(String value) { photoType = value; }
    public static String getPhotoType() { return photoType; }

    /** The customer's name, which registration enters (as TransferSession's customer name). */
    public static String getFirstName() { return TransferSession.getCustomerName(); }

    // Never set anywhere: the screens read them as empty text.
    public static String getProof1FileName() { return ""; }
    public static String getProof2FileName() { return ""; }
    public static String getPhotoFileName() { return ""; }
    public static String getLastName() { return ""; }
    public static String getDateOfBirth() { return ""; }
    public static String getSalutation() { return ""; }
    public static String getAddress() { return ""; }
    public static String getAadhaar() { return ""; }
    public static String getCity() { return ""; }
    public static String getPanCard() { return ""; }
    public static String getState() { return ""; }
    public static String getPincode() { return ""; }
    public static String getGender() { return ""; }
}
