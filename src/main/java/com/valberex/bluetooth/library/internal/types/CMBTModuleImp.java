package com.valberex.bluetooth.library.internal.types;

import com.valberex.bluetooth.library.CMBTModule;

/**
 * A module as found by a scan (name, chip id serial, MAC address) and stored in the module table.
 * Two modules are the same module when their serials are equal.
 */
public class CMBTModuleImp implements CMBTModule {
    public String serial;
    public String name;
    public String address;

    public CMBTModuleImp(String name, String serial, String address) {
        this.name = name;
        this.serial = serial;
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CMBTModuleImp && java.util.Objects.equals(serial, ((CMBTModuleImp) o).serial);
    }

    @Override
    public int hashCode() {
        return serial == null ? 0 : serial.hashCode();
    }

    @Override
    public String toString() {
        return "CMBTModuleImp{name='" + name + "', serial='" + serial + "', address='" + address + "'}";
    }
}
