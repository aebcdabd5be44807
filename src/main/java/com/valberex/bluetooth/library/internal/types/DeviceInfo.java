/*
 * Holds the identity and firmware version numbers reported for a device: its address, type codes,
 * several component versions and whether it is a BLE module. The fields are public, and the
 * private setters are called only from the full constructor. equals and hashCode cover the same
 * nine fields, so two instances with matching values act as the same key in hash-based maps and
 * sets.
 */
package com.valberex.bluetooth.library.internal.types;

import java.util.Objects;

public class DeviceInfo {
    public boolean bleModule;
    public String address;
    public int fmType;
    public int vehicleType;
    public int stmVersion;
    public int btleVersion;
    /**
     * Boxed, so the no-argument constructor leaves it null; both other constructors fill it from
     * an int, and equals compares it with Objects.equals so null is handled.
     */
    public Integer nrfBlVersion;
    public int ext1Version;
    public int ext2Version;

    /**
     * Assigns every field; the shorter constructor calls this with both extension versions set to
     * 0.
     */
    public DeviceInfo(String address, int fmType, int vehicleType, int stmVersion, int btleVersion, int nrfBlVersion, boolean bleModule, int ext1Version, int ext2Version) {
        setAddress(address);
        setFmType(fmType);
        setVehicleType(vehicleType);
        setStmVersion(stmVersion);
        setBtleVersion(btleVersion);
        setNrfBlVersion(nrfBlVersion);
        setExt1Version(ext1Version);
        setExt2Version(ext2Version);
        this.bleModule = bleModule;
    }

    /**
     * Leaves the primitive fields at zero or false and address and nrfBlVersion null, for callers
     * that fill the public fields directly.
     */
    public DeviceInfo() {

    }

    private void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Delegates with ext1Version and ext2Version set to 0, so the result equals a full
     * construction with zeros in those positions.
     */
    public DeviceInfo(String address, int fmType, int vehicleType, int stmVersion, int btleVersion, int nrfBlVersion, boolean bleModule) {
        this(address, fmType, vehicleType, stmVersion, btleVersion, nrfBlVersion, bleModule, 0, 0);
    }

    private void setExt1Version(int version) {
        this.ext1Version = version;
    }

    private void setExt2Version(int version) {
        this.ext2Version = version;
    }

    private void setAddress(String address) {
        this.address = address;
    }

    private void setFmType(int fmType) {
        this.fmType = fmType;
    }

    private void setStmVersion(int stmVersion) {
        this.stmVersion = stmVersion;
    }

    private void setBtleVersion(int btleVersion) {
        this.btleVersion = btleVersion;
    }

    private void setNrfBlVersion(Integer nrfBlVersion) {
        this.nrfBlVersion = nrfBlVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo" +
                "\nAddress : " + address +
                "\nfmType : " + fmType +
                "\nvehicleType : " + vehicleType +
                "\nstmVersion : " + stmVersion +
                "\nBtleVersion : " + btleVersion +
                "\nnrfBlVersion : " + nrfBlVersion +
                "\next1Version : " + ext1Version +
                "\next2Version : " + ext2Version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance never equals a plain DeviceInfo.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return fmType == that.fmType &&
                vehicleType == that.vehicleType &&
                stmVersion == that.stmVersion &&
                btleVersion == that.btleVersion &&
                bleModule == that.bleModule &&
                ext1Version == that.ext1Version &&
                ext2Version == that.ext2Version &&
                Objects.equals(address, that.address) &&
                Objects.equals(nrfBlVersion, that.nrfBlVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hash codes;
        // Objects.hash also accepts a null address or nrfBlVersion.
        return Objects.hash(address, fmType, vehicleType, stmVersion, btleVersion, bleModule, nrfBlVersion, ext1Version, ext2Version);
    }
}
