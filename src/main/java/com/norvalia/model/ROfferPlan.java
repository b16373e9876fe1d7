package com.norvalia.model;

/** One R-offer (plan) of an operator for a number. */
public class ROfferPlan {
    private String amount = "";
    private String description = "";

    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
}

