/*
 * Holds one selectable choice as four strings, each empty until set.
 */
package com.norvalia.model;

/** One choice of a list (DTH box type, connection type, language). */
public class OptionItem {
    /**
     * BclListRequest fills id, code and name of every row from ID, CODE and NAME, so a key a list
     * lacks, such as CODE on box types, leaves "" here; it never sets description.
     */
    private String id = "";
    private String code = "";
    private String name = "";
    private String description = "";

    public void setId(String id) { this.id = id; }
    public String getId() { return id; }
    public void setCode(String code) { this.code = code; }
    public String getCode() { return code; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
}

