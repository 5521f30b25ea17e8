package com.mellato.indiramane.model;

/**
 * One choice of a list: the id is what the screens keep, the value is what the adapters show.
 */
public class SpinnerObject {
    private final String id;
    private final String value;

    public SpinnerObject(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
