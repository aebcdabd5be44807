/*
 * Holds the diagnostics, characteristics, metadata and settings of one module, together with its
 * serial. The second constructor turns a server VehicleConfig into these lists and tags every
 * property with the serial. The setters turn a null list into an empty one, so code reading the
 * lists needs no null checks. equals and hashCode compare the serial and all four lists, while
 * toString reports only the list sizes.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;

import io.swagger.client.model.Characteristic;
import io.swagger.client.model.Diagnostics;
import io.swagger.client.model.Metadata;
import io.swagger.client.model.VehicleConfig;
import io.swagger.client.model.VehicleSetting;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The config of one module: its properties, built from the server's config and stored by serial.
 * The lists are never null.
 */
public class CMBTConfigImp {
    private ArrayList<CMBTDiagnosticsImp> diagnostics = new ArrayList<>();
    private ArrayList<CMBTCharacteristicImp> characteristics = new ArrayList<>();
    private ArrayList<CMBTMetadataImp> metadata = new ArrayList<>();
    private ArrayList<CMBTSettingImp> settings = new ArrayList<>();
    private String deviceSerial;

    /**
     * Leaves all four lists empty and the serial null.
     */
    public CMBTConfigImp() {
    }

    /**
     * json must not be null, but a missing section is skipped and its list stays empty. For
     * example, a config with two characteristics and no settings gives sizes 2 and 0. Items keep
     * the server's order.
     */
    public CMBTConfigImp(VehicleConfig json, String serial) {
        deviceSerial = serial;
        if (json.getCharacteristics() != null) {
            for (Characteristic c : json.getCharacteristics()) characteristics.add(new CMBTCharacteristicImp(c, serial));
        }
        if (json.getSettings() != null) {
            for (VehicleSetting s : json.getSettings()) settings.add(new CMBTSettingImp(s, serial));
        }
        if (json.getMetadata() != null) {
            for (Metadata m : json.getMetadata()) metadata.add(new CMBTMetadataImp(m, serial));
        }
        if (json.getDiagnostics() != null) {
            for (Diagnostics d : json.getDiagnostics()) diagnostics.add(new CMBTDiagnosticsImp(d, serial));
        }
    }

    public ArrayList<CMBTDiagnosticsImp> getDiagnostics() {
        // Returns the stored list itself, so a caller that changes it also changes this config,
        // its equality and its hash code.
        return diagnostics;
    }

    public void setDiagnostics(ArrayList<CMBTDiagnosticsImp> diagnostics) {
        this.diagnostics = diagnostics == null ? new ArrayList<>() : diagnostics;
    }

    public ArrayList<CMBTCharacteristicImp> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(ArrayList<CMBTCharacteristicImp> characteristics) {
        this.characteristics = characteristics == null ? new ArrayList<>() : characteristics;
    }

    public ArrayList<CMBTMetadataImp> getMetadata() {
        return metadata;
    }

    public void setMetadata(ArrayList<CMBTMetadataImp> metadata) {
        this.metadata = metadata == null ? new ArrayList<>() : metadata;
    }

    public ArrayList<CMBTSettingImp> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<CMBTSettingImp> settings) {
        this.settings = settings == null ? new ArrayList<>() : settings;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also returns false for null.
        if (!(o instanceof CMBTConfigImp)) return false;
        CMBTConfigImp other = (CMBTConfigImp) o;
        // Objects.equals lets two configs with null serials match. The lists need no null check
        // because the initialisers and setters keep them non-null.
        return Objects.equals(deviceSerial, other.deviceSerial) && characteristics.equals(other.characteristics)
                && settings.equals(other.settings) && metadata.equals(other.metadata) && diagnostics.equals(other.diagnostics);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal configs get equal hash codes.
        return Objects.hash(deviceSerial, characteristics, settings, metadata, diagnostics);
    }

    @Override
    public String toString() {
        // Prints only counts, for example characteristics=2, settings=0, so property contents stay
        // out of logs.
        return "CMBTConfigImp{deviceSerial='" + deviceSerial + "', characteristics=" + characteristics.size()
                + ", settings=" + settings.size() + ", metadata=" + metadata.size() + ", diagnostics=" + diagnostics.size() + "}";
    }
}
