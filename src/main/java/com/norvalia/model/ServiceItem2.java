/*
 * Holds one operator service of the local service table. Several getters and setters are aliases
 * over the same nine fields, so a value written under one name is read under every alias.
 */
package com.norvalia.model;

/** An operator service of the local service table. */
public class ServiceItem2 {
    private String serviceName = "";
    private String smsCode = "";
    private String operatorId = "";
    private String serviceType = "";
    private String serviceId = "";
    private String plansLink = "";
    private String serviceMode = "";
    /**
     * ubServices and imageRes are ints defaulting to 0; the other seven fields default to "".
     */
    private int ubServices = 0;
    private int imageRes = 0;

    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    /**
     * setName and setServiceName both write serviceName, which getServiceName, getOperatorName and
     * getName all return.
     */
    public void setName(String serviceName) { this.serviceName = serviceName; }
    public String getServiceName() { return serviceName; }
    public String getOperatorName() { return serviceName; }
    public String getName() { return serviceName; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    /**
     * getServiceCode, getCode and getServiceKey all return the SMS code stored by setSmsCode.
     */
    public String getServiceCode() { return smsCode; }
    public String getCode() { return smsCode; }
    public String getServiceKey() { return smsCode; }
    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }
    public String getOperatorId() { return operatorId; }
    /**
     * getOperatorCode and getImageId both return operatorId, so getImageId gives the operator id
     * rather than imageRes.
     */
    public String getOperatorCode() { return operatorId; }
    public String getImageId() { return operatorId; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public String getServiceType() { return serviceType; }
    /**
     * getOperatorTypeId returns serviceType.
     */
    public String getOperatorTypeId() { return serviceType; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    /**
     * setId is an alias of setServiceId.
     */
    public void setId(String serviceId) { this.serviceId = serviceId; }
    public String getServiceId() { return serviceId; }
    public void setPlansLink(String plansLink) { this.plansLink = plansLink; }
    public String getPlansLink() { return plansLink; }
    public void setServiceMode(String serviceMode) { this.serviceMode = serviceMode; }
    public String getServiceMode() { return serviceMode; }
    public void setUbServices(int ubServices) { this.ubServices = ubServices; }
    public int getUbServices() { return ubServices; }
    public void setImageRes(int imageRes) { this.imageRes = imageRes; }
    public int getImageRes() { return imageRes; }
}

