package com.norsarex.common.entity;

/**
 * The value of one template field; serialised to JSON.
 */
public class TemplateData {
    private String value; //字段值

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
