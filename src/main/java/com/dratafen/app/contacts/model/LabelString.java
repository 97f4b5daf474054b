package com.dratafen.app.contacts.model;

/**
 * A contact's email or phone with its type label; toString() is the text the choosers list.
 */
public class LabelString {
    private final String label;
    private final String value;

    public LabelString(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label.isEmpty() ? value : label + ": " + value;
    }
}
