package com.obnoria.model;

/** An operator or menu row: its icon and name. */
public class OperatorItem {

    public int imageId;
    public String name;
    public String operatorName;

    public OperatorItem(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
        this.operatorName = name;
    }
}

