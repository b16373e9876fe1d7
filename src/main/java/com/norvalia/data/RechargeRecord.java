/*
 * Carries one recharge row as twelve strings plus an int image resource, each empty or zero until
 * set. The field names are generic, and TrnReportAdapter gives them their meaning: title is shown
 * as the transaction number, subtitle as the date, code as the customer number, value as the
 * amount, type as the status and label as the operator reference.
 */
package com.norvalia.data;

/** One recent transaction (GetLastRecharge row). */
public class RechargeRecord {
    private String title = "";
    private String subtitle = "";
    private String count = "";
    /**
     * Passed to ComplaintDialog together with title when a report row is tapped.
     */
    private String code = "";
    private String value = "";
    private String type = "";
    private String priority = "";
    private String category = "";
    private String label = "";
    private String note = "";
    private String rtdp = "";
    private String rtdr = "";
    /**
     * A drawable id handed straight to ImageView.setImageResource; with the zero default, no image
     * is drawn.
     */
    private int imageResId = 0;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getSubtitle() { return subtitle; }
    public void setCount(String count) { this.count = count; }
    public String getCount() { return count; }
    public void setCode(String code) { this.code = code; }
    public String getCode() { return code; }
    public void setValue(String value) { this.value = value; }
    public String getValue() { return value; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getPriority() { return priority; }
    public void setCategory(String category) { this.category = category; }
    public String getCategory() { return category; }
    public void setLabel(String label) { this.label = label; }
    public String getLabel() { return label; }
    public void setNote(String note) { this.note = note; }
    public String getNote() { return note; }
    public void setRtdp(String rtdp) { this.rtdp = rtdp; }
    public String getRtdp() { return rtdp; }
    public void setRtdr(String rtdr) { this.rtdr = rtdr; }
    public String getRtdr() { return rtdr; }
    public void setImageResId(int imageResId) { this.imageResId = imageResId; }
    public int getImageResId() { return imageResId; }
}

