/*
 * Groups one topup request's date and amount with its TopupDetail rows.
 */
package com.norvalia.model;

import java.util.ArrayList;

/** One topup request with its detail rows. */
public class TopupItem {
    private String transactionDate = "";
    private String amount = "";
    /**
     * Starts as an empty list, so getDetailList never returns null before a set. setDetailList
     * replaces it with the caller's own list object.
     */
    private ArrayList<TopupDetail> detailList = new ArrayList<>();

    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }
    public String getTransactionDate() { return transactionDate; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setDetailList(ArrayList<TopupDetail> detailList) { this.detailList = detailList; }
    public ArrayList<TopupDetail> getDetailList() { return detailList; }
}

