/*
 * Holds an int id and a name. setName and setProofName both write the same name field.
 */
package com.norvalia.data;

/** An identity-proof type. */
public class IdTypeItem {
    private int id = 0;
    private String name = "";

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setName(String name) { this.name = name; }
    public void setProofName(String name) { this.name = name; }
    public String getName() { return name; }
}

