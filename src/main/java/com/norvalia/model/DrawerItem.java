/*
 * Holds a drawer row's title and icon resource id, the pair that DrawerAdapter binds to each row.
 */
package com.norvalia.model;

public class DrawerItem {
    private String title = "";
    private int iconRes = 0;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }
    public int getIconRes() { return iconRes; }
}

