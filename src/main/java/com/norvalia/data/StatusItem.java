/*
 * Holds one complaint as six strings: name, amount, date, status, description and reply. Each has
 * a plain getter and setter and an empty default, so an unset reply reads as an empty string, not
 * null.
 */
package com.norvalia.data;

/** One complaint of the complaint-status report. */
public class StatusItem {
    private String itemName = "";
    private String itemAmount = "";
    private String itemDate = "";
    private String itemStatus = "";
    private String itemDescription = "";
    /**
     * Empty until set, so code that shows it cannot tell a missing reply from a blank one.
     */
    private String itemReply = "";

    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getItemName() { return itemName; }
    public void setItemAmount(String itemAmount) { this.itemAmount = itemAmount; }
    public String getItemAmount() { return itemAmount; }
    public void setItemDate(String itemDate) { this.itemDate = itemDate; }
    public String getItemDate() { return itemDate; }
    public void setItemStatus(String itemStatus) { this.itemStatus = itemStatus; }
    public String getItemStatus() { return itemStatus; }
    public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }
    public String getItemDescription() { return itemDescription; }
    public void setItemReply(String itemReply) { this.itemReply = itemReply; }
    public String getItemReply() { return itemReply; }
}

