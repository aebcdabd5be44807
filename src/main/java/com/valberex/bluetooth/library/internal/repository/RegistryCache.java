/*
 * Keeps the device's write registers in memory, keyed by write registry id, and rebuilds them from
 * read registers. Each read register passed to updateWithReadRegistry is first re-emitted on a
 * subject that the property repository observes. Then every writable characteristic or setting
 * that reads from it copies its value into the matching write register. updateStoredValue changes
 * one field of a cached write register so the full register can be sent to the device.
 */
package com.valberex.bluetooth.library.internal.repository;

import android.util.Pair;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.PropertyImp;
import com.valberex.bluetooth.library.internal.types.RegistryEntry;

import io.reactivex.subjects.PublishSubject;
import io.swagger.client.model.RegistryDataParseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RegistryCache {

    /**
     * Hot subject: every read register passed in is emitted, with no replay for late subscribers.
     */
    private final PublishSubject<RegistryEntry> registryUpdated = PublishSubject.create();

    /**
     * Write-register bytes per write registry id; filled only by updateWithReadRegistry and
     * updateStoredValue.
     */
    private final HashMap<String, RegistryEntry> cachedRegistryByWriteId = new HashMap<>();

    PublishSubject<RegistryEntry> getReadRegistryUpdated() {
        return registryUpdated;
    }

    RegistryEntry getById(String id) {
        return cachedRegistryByWriteId.get(id);
    }

    void updateWithReadRegistry(
            RegistryEntry entry,
            CMBTConfigImp config) {
        // Emitted before any cache work, so observers see the read entry even when no property
        // writes from it.
        registryUpdated.onNext(entry);

        // Collect the read/write parse info pairs of writable properties read from this registry
        ArrayList<Pair<RegistryDataParseInfo, RegistryDataParseInfo>> infos = new ArrayList<>();
        ArrayList<PropertyImp> allPropertiesCache = new ArrayList<>();

        // Only characteristics and settings take part here; metadata and diagnostics are not
        // scanned.
        allPropertiesCache.addAll(config.getCharacteristics());
        allPropertiesCache.addAll(config.getSettings());

        for (PropertyImp propImp : allPropertiesCache) {
            // A property qualifies only if it has write info and its read registry id equals the
            // entry's; read info itself must be present.
            if (propImp.getWriteInfo() != null && propImp
                    .getReadInfo()
                    .getRegistryId()
                    .equals(entry.getRegId())
            ) {
                infos.add(new Pair<>(propImp.getReadInfo(), propImp.getWriteInfo()));
            }
        }

        // this map is used so that if there are multiple properties that have the same write registry,
        // they will all end up being stored in the same map, which means you don't lose information
        HashMap<String, byte[]> datasByWriteIDs = new HashMap<>();
        // set up the data holding bytes for each of the infos that will be parsed below
        for (Pair<RegistryDataParseInfo, RegistryDataParseInfo> parseInfoPair : infos) {
            // Seeds each write id once. The seed comes from the cached register, so fields not
            // read in this pass keep their last value, or else from eight zero bytes.
            if (!datasByWriteIDs.containsKey(parseInfoPair.second.getRegistryId())) {
                RegistryEntry writeEntry =
                        cachedRegistryByWriteId.get(parseInfoPair.second.getRegistryId());
                if (writeEntry != null) {
                    datasByWriteIDs.put(writeEntry.getRegId(), writeEntry.getValue());
                } else {
                    datasByWriteIDs
                            .put(parseInfoPair.second.getRegistryId(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                }
            }
        }

        for (Pair<RegistryDataParseInfo, RegistryDataParseInfo> parseInfoPair : infos) {

            RegistryDataParseInfo readParseInfo = parseInfoPair.first;
            RegistryDataParseInfo writeParseInfo = parseInfoPair.second;

            // The read type decides whether the extracted field is treated as signed.
            Long value = Util
                    .calculateLongValueFromByteBuffer(entry.getValue(),
                            readParseInfo.getCalculation(),
                            readParseInfo.getType() == RegistryDataParseInfo.TypeEnum.SIGNED
                    );

            // Worked case: properties P1 and P2 both read from A and write to B. The first loop
            // seeds B once, here P1 and then P2 map their fields into that one buffer, and the
            // loop below stores a single entry for B.
            Util
                    .mapNewValueOntoRegistry(
                            Long.valueOf(value),
                            datasByWriteIDs.get(writeParseInfo.getRegistryId()),
                            writeParseInfo.getCalculation());
        }

        // turn old map back into the cached registry
        for (Map.Entry<String, byte[]> val : datasByWriteIDs.entrySet()) {
            // Replaces the cached entry for each touched write id with a new RegistryEntry that
            // wraps the merged bytes.
            cachedRegistryByWriteId
                    .put(val.getKey(), new RegistryEntry(val.getKey(), val.getValue()));
        }
    }

    /**
     * True when the id has no cached register or its bytes differ by content, compared with
     * Arrays.equals rather than by reference.
     */
    private boolean differentToExisting(RegistryEntry entry) {
        return (
                !cachedRegistryByWriteId.containsKey(entry.getRegId())
                        || !Arrays.equals(cachedRegistryByWriteId.get(entry.getRegId()).getValue(),
                        entry.getValue()
                )
        );
    }

    /**
     * Searches characteristics, then settings if that list is present, for a property with this
     * byte id that has write info.
     */
    private boolean hasWriteInfo(String byteId, CMBTConfigImp configImp) {
        for (CMBTCharacteristicImp props : configImp.getCharacteristics()) {
            if (props.getByteId().equals(byteId) && props.getWriteInfo() != null) {
                return true;
            }
        }
        if (configImp.getSettings() != null) {
            for (CMBTSettingImp sets : configImp.getSettings()) {
                if (sets.getByteId().equals(byteId) && sets.getWriteInfo() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a cached register for the write id. Maps the value into those bytes with the write
     * calculation, stores them as a new entry under the same id and returns it for writing to the
     * device.
     */
    public RegistryEntry updateStoredValue(RegistryDataParseInfo writeInfo, long value) {
        byte[] write = cachedRegistryByWriteId.get(writeInfo.getRegistryId()).getValue();

        Util.mapNewValueOntoRegistry(value, write, writeInfo.getCalculation());
        RegistryEntry entry = new RegistryEntry(writeInfo.getRegistryId(), write);
        cachedRegistryByWriteId.put(writeInfo.getRegistryId(), entry);
        return entry;
    }
}
