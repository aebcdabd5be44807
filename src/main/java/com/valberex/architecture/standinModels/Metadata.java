package com.valberex.architecture.standinModels;

/**
 * One metadata entry of the bike. Its name is both the string resource that labels it and the key
 * of its value in VehicleMetadataValueModel.
 */
public class Metadata {

    private final String name;

    public Metadata(String name) {
        this.name = name;
    }

    public String getNameRes() {
        return name;
    }

    public String getUniqueIdentifier() {
        return name;
    }
}
