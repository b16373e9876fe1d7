/*
 * Stores an id and a name. Each can be written by any of three aliased setters, and the last call
 * wins: for example, setGroupId("7") followed by setCode("9") leaves getId returning "9".
 */
package com.norvalia.data;

/** An id/name pair: member group, scheme or pattern. */
public class GroupItem {
    private String id = "";
    private String name = "";
    private String description = "";

    public void setId(String id) { this.id = id; }
    public void setGroupId(String id) { this.id = id; }
    public void setCode(String id) { this.id = id; }
    public String getId() { return id; }
    public void setName(String name) { this.name = name; }
    public void setGroupName(String name) { this.name = name; }
    public void setLabel(String name) { this.name = name; }
    public String getName() { return name; }
    public String getDescription() { return description; }
}

