package com.valberex.bluetooth.library.internal.repository;

/**
 * One data frame read from a module for the data-to-cloud upload, stored until it is uploaded.
 */
public class ModuleFrame {
    public String deviceSerial;
    public long id;
    public byte[] data;
    public int byteCount;
    private boolean last;

    public ModuleFrame(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public boolean getLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
