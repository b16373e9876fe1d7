/*
 * Carries one transaction row for two report screens as twelve strings and an int operator image.
 * Most fields have two setters. Several of the second setters write a field whose getter has
 * another name, so each value comes back out through the getter of the field its setter fills.
 */
package com.norvalia.model;

/** One transaction row of the transaction report and the transaction-status report
 * (TRNNO, TRNDATE, CUSTOMERMOBILE, AMOUNT, STATUSTEXT, OPRID, operator icon). */
public class StatusItem {
    private String trnId = "";
    private String trnReference = "";
    private String trnAmount = "";
    private String trnCustomer = "";
    private String trnAgent = "";
    private String trnBalance = "";
    private int operatorImage = 0;
    private String rtdp = "";
    private String rtdr = "";
    private String trnRemarks = "";
    private String serviceType = "";
    private String serviceId = "";
    private String operatorCode = "";

    public void setTrnId(String trnId) { this.trnId = trnId; }
    /**
     * setTransactionId and setTrnId both write trnId.
     */
    public void setTransactionId(String trnId) { this.trnId = trnId; }
    public String getTrnId() { return trnId; }
    public void setTrnReference(String trnReference) { this.trnReference = trnReference; }
    /**
     * setOperatorName writes trnReference, so the operator name comes back from getTrnReference.
     */
    public void setOperatorName(String trnReference) { this.trnReference = trnReference; }
    public String getTrnReference() { return trnReference; }
    public void setTrnAmount(String trnAmount) { this.trnAmount = trnAmount; }
    /**
     * setReference writes trnAmount, which getTrnAmount returns.
     */
    public void setReference(String trnAmount) { this.trnAmount = trnAmount; }
    public String getTrnAmount() { return trnAmount; }
    public void setTrnCustomer(String trnCustomer) { this.trnCustomer = trnCustomer; }
    /**
     * setAmount writes trnCustomer, which getTrnCustomer returns.
     */
    public void setAmount(String trnCustomer) { this.trnCustomer = trnCustomer; }
    public String getTrnCustomer() { return trnCustomer; }
    public void setTrnAgent(String trnAgent) { this.trnAgent = trnAgent; }
    /**
     * setServiceName writes trnAgent, which getTrnAgent returns.
     */
    public void setServiceName(String trnAgent) { this.trnAgent = trnAgent; }
    public String getTrnAgent() { return trnAgent; }
    public void setTrnBalance(String trnBalance) { this.trnBalance = trnBalance; }
    /**
     * setRrn writes trnBalance, which getTrnBalance returns.
     */
    public void setRrn(String trnBalance) { this.trnBalance = trnBalance; }
    public String getTrnBalance() { return trnBalance; }
    public void setOperatorImage(int operatorImage) { this.operatorImage = operatorImage; }
    /**
     * setImageId and setOperatorImage share one int field, which is 0 until set.
     */
    public void setImageId(int operatorImage) { this.operatorImage = operatorImage; }
    public int getOperatorImage() { return operatorImage; }
    public void setRtdp(String rtdp) { this.rtdp = rtdp; }
    public String getRtdp() { return rtdp; }
    public void setRtdr(String rtdr) { this.rtdr = rtdr; }
    public String getRtdr() { return rtdr; }
    public void setTrnRemarks(String trnRemarks) { this.trnRemarks = trnRemarks; }
    public String getTrnRemarks() { return trnRemarks; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public String getServiceType() { return serviceType; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getServiceId() { return serviceId; }
    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }
    public String getOperatorCode() { return operatorCode; }
}

