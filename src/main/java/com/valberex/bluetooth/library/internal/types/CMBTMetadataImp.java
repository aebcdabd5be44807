/*
 * Turns one config metadata entry into a property of one module, taking its title as the name and
 * copying its read info, write info and unit.
 */
package com.valberex.bluetooth.library.internal.types;

import com.valberex.bluetooth.library.CMBTMetadata;

import io.swagger.client.model.Metadata;

public class CMBTMetadataImp extends PropertyImp implements CMBTMetadata {

    public CMBTMetadataImp() {
        super();
    }

    public CMBTMetadataImp(Metadata metadata, String moduleSerial) {
        super();
        name = metadata.getTitle();
        setReadInfo(metadata.getReadInfo());
        setWriteInfo(metadata.getWriteInfo());
        setUnit(metadata.getUnit());
        this.moduleSerial = moduleSerial;
    }

    @Override
    public String getUniqueId() {
        // Entries that share a title share an id.
        return name;
    }
}
