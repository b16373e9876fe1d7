/*
 * Pairs a service name with an int icon, "" and 0 until set.
 */
package com.norvalia.model;

public class ServiceItem {
    private String name = "";
    private int icon = 0;

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getIcon() { return icon; }
}

