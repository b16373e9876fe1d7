/*
 * Describes one input field that a utility bill service asks for: its identity, type, a length
 * cap, two int flags and whether input is required. Every value is stored and returned unchanged.
 */
package com.norvalia.model;

/** One input field of a utility bill service. */
public class ServiceField {
    private String fieldId = "";
    private String fieldName = "";
    private String fieldType = "";
    /**
     * Starts at 0, as do both flags, so a field built without these setters reports a length and
     * flags of 0.
     */
    private int maxLength = 0;
    private int prefixFlag = 0;
    private int affixFlag = 0;
    /**
     * False until setMandatory is called, so a field is optional by default.
     */
    private boolean mandatory = false;

    public void setFieldId(String fieldId) { this.fieldId = fieldId; }
    public String getFieldId() { return fieldId; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getFieldName() { return fieldName; }
    public void setFieldType(String fieldType) { this.fieldType = fieldType; }
    public String getFieldType() { return fieldType; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public int getMaxLength() { return maxLength; }
    public void setPrefixFlag(int prefixFlag) { this.prefixFlag = prefixFlag; }
    public int getPrefixFlag() { return prefixFlag; }
    /**
     * setAffixFlag and getAmountFlag share this one field, so a value written under one name is
     * read under the other.
     */
    public void setAffixFlag(int affixFlag) { this.affixFlag = affixFlag; }
    public int getAmountFlag() { return affixFlag; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
    public boolean isMandatory() { return mandatory; }
}

