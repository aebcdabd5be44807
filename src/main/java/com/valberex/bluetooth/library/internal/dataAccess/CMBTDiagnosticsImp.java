/*
 * Wraps a server Diagnostics record as a property. The record's title serves as both its name and
 * its unique id, its read and write info are copied, and it is tagged with the owning module
 * serial.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.CMBTDiagnostic;
import com.valberex.bluetooth.library.internal.types.PropertyImp;

import io.swagger.client.model.Diagnostics;

public class CMBTDiagnosticsImp extends PropertyImp implements CMBTDiagnostic {


    @Override
    public String getUniqueId() {
        return name;
    }


    public CMBTDiagnosticsImp() {
        super();
    }


    public CMBTDiagnosticsImp(Diagnostics rawData, String moduleSerial) {
        super();
        name = rawData.getTitle();
        setReadInfo(rawData.getReadInfo());
        setWriteInfo(rawData.getWriteInfo());
        this.moduleSerial = moduleSerial;
    }
}
