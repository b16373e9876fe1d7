/*
 * Pairs a home tile's title with an int icon; setName fills the title and getImageResId returns
 * the icon.
 */
package com.norvalia.model;

/** A tile of the home grid. */
public class MenuEntry {
    private String title = "";
    private int icon = 0;

    public void setName(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getImageResId() { return icon; }
}

