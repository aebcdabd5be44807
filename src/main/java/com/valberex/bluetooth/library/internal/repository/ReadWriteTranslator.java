/*
 * Builds write-register bytes from a read register. Every read-write property in the config whose
 * write registry id equals the given property's has its value extracted from the input with its
 * read calculation. That value is then mapped into an output buffer with its write calculation.
 * The public translate does the search, and the private helpers do the per-property extraction and
 * mapping through Util.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.types.PropertyImp;
import com.valberex.bluetooth.library.internal.types.RegistryEntry;

import java.util.ArrayList;

class ReadWriteTranslator {

  public static byte[] translate(
      PropertyImp property,
      RegistryEntry entry,
      CMBTConfigImp configImp,
      CMBTLogger logger) {

    logger.debugInternal("SORT FOR WRITE INPUT " + Util.bytesToHex(entry.getValue()));
    ArrayList<PropertyImp> allWritableProperties = new ArrayList<>();
    // The output has the input's length and starts as all zeros, so any bits that no matching
    // property covers stay zero; with no match, the whole result is zeros.
    final byte[] outputRegistry = new byte[entry.getValue().length];

    // Characteristics, settings, metadata and diagnostics are scanned in that order, keeping only
    // read-write properties.
    for (PropertyImp propImp : configImp.getCharacteristics()) {
      if (propImp.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite) {
        allWritableProperties.add(propImp);
      }
    }
    for (PropertyImp propImp : configImp.getSettings()) {
      if (propImp.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite) {
        allWritableProperties.add(propImp);
      }
    }
    for (PropertyImp propImp : configImp.getMetadata()) {
      if (propImp.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite) {
        allWritableProperties.add(propImp);
      }
    }
    for (PropertyImp propImp : configImp.getDiagnostics()) {
      if (propImp.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite) {
        allWritableProperties.add(propImp);
      }
    }
    logger.debugInternal("SORT FOR WRITE allWritableProperties " + allWritableProperties.size());
    for (PropertyImp prop : allWritableProperties) {
      String currentPropertyId = prop.getWriteInfo().getRegistryId();
      String inputId = property.getWriteInfo().getRegistryId();

      // Several properties can share one write register, and each match adds its own field to the
      // same output buffer, so one read can fill two fields of a single register.
      if (currentPropertyId.equals(inputId)) {
        logger.debugInternal(
            "MATCH property = " + currentPropertyId + " inputId = " + inputId + " " + prop.name);

        logger.debugInternal(
            "read [ " + prop.getReadInfo().getRegistryId() + "] " + prop.getReadInfo()
                .getCalculation() + " write [" + prop.getWriteInfo().getRegistryId() + "] " + prop
                .getWriteInfo().getCalculation());

        translate(entry.getValue(), outputRegistry, prop.getReadInfo().getCalculation(),
            prop.getWriteInfo().getCalculation());
        logger.debugInternal("INPUT : " + Util.bytesToHex(entry.getValue()));
        logger.debugInternal("OTPUT : " + Util.bytesToHex(outputRegistry));
      } else {
        logger.debugInternal("SORT FOR WRITE NO MATCH " + currentPropertyId + " != " + inputId + Util
            .bytesToHex(entry.getValue()));
      }
    }
    logger.debugInternal("SORT FOR WRITE RETURNS : " + Util.bytesToHex(outputRegistry));

    return outputRegistry;
  }

  private static void translate(
      byte[] inputRegistry,
      byte[] outputRegistry,
      String readCalculation,
      String writeCalculation) {
    // Reads a long from the input with the read calculation and places it with the write
    // calculation. The caller returns outputRegistry afterwards, so this step relies on
    // mapNewValueOntoRegistry writing into that array.
    long value = getBytes(inputRegistry, readCalculation);
    mapOntoBytes(outputRegistry, value, writeCalculation);
  }

  private static void mapOntoBytes(
      byte[] bytes,
      long value,
      String calculation) {

    Util.mapNewValueOntoRegistry(value, bytes, calculation);
  }

  private static long getBytes(
      byte[] input,
      String calculation) {

    return Util.bytesToLong(input, calculation);
  }

}
