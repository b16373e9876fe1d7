/*
 * Holds one DTH offer pack as four strings, each empty by default. The getters do not share the
 * setters' names: getText returns the offer name, getCode the offer id and getDiscount the rtd
 * value.
 */
package com.norvalia.common;

/** A DTH-activation offer pack (ONM, OID, AMT, RTD). */
public class DthOffer {
    private String offerName = "";
    private String offerId = "";
    private String rtd = "";
    private String amount = "";

    public void setOfferName(String offerName) { this.offerName = offerName; }
    public String getText() { return offerName; }
    public void setOfferId(String offerId) { this.offerId = offerId; }
    public String getCode() { return offerId; }
    public void setRtd(String rtd) { this.rtd = rtd; }
    public String getDiscount() { return rtd; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
}

