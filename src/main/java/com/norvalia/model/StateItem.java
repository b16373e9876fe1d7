/*
 * Holds a state's int id and name; setId and setName fill what getStateId and getStateName return.
 */
package com.norvalia.model;

public class StateItem {
    private int id = 0;
    private String name = "";

    public void setId(int id) { this.id = id; }
    public int getStateId() { return id; }
    public void setName(String name) { this.name = name; }
    public String getStateName() { return name; }
}

