package com.valberex.architecture.standinModels;

/**
 * One diagnostic entry reported by the bike: its name (a string resource name) and its value.
 */
public class Diagnostics {

    private final String name;
    private final long value;

    public Diagnostics(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getNameRes() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
