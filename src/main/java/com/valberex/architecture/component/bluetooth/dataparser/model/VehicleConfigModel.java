/*
 * Keeps the current vehicle configuration as a singleton model and indexes its characteristics,
 * metadata and settings for lookup by unique identifier, UUID, and read or write registry id. When
 * a bound model changes, onDataChanged picks a config from a default provider, from
 * SharedPreferences, or from a network request whose response arrives later through setData.
 * setData rebuilds all four index maps from the new config before storing it, and clear sets them
 * to null, so the lookup methods then return empty lists or null. The other public methods walk
 * the stored config to list characteristic info, registry entries, metrics and states.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valberex.architecture.DefaultConfigProvider;
import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.dataparser.domain.BluetoothCharacteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Metadata;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSetting;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleSettingsGroup;
import com.valberex.architecture.component.bluetooth.registry.domain.BluetoothRegistryCharacteristic;
import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.ValberexErrorListener;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class VehicleConfigModel extends SmartModel<VehicleConfig> {


    /**
     * Prefix for SharedPreferences keys. The suffix is either the fixed "asd" used in
     * default-provider mode or "type-stmVersion"; for example, type 3 with STM version 12 gives
     * the suffix "3-12".
     */
    private static final String STORAGE_KEY = "com.valberex.architecture.component.bluetooth.dataparser.model.VehicleConfigModel.STORAGE_KEY_";

    @Bean
    UserVehicleModel userVehicleModel;
    @Bean
    STMFirmwareVersionNumberModel stmFirmwareVersionNumberModel;
    @Bean
    ModuleTypeNumberModel moduleTypeNumberModel;
    @Bean
    HeaderHelper headerHelper;
    @Bean
    NetworkStateModel networkStateModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    NRFFirmwareVersionNumberModel nrfFirmwareVersionNumberModel;
    @Bean
    UserApiContextModel userApiContextModel;
    @RootContext
    Context context;

    /**
     * Maps a registry id to every characteristic, metadata entry or setting whose read info names
     * it. The lists hold characteristics first, then metadata, then settings. Like the other three
     * maps, it is null before the first setData and after clear.
     */
    private Map<String, List<BluetoothCharacteristic>> bluetoothCharacteristicsForReadRegistryId;
    /**
     * Maps a registry id to every entry whose write info names it, in the same order as the read
     * map.
     */
    private Map<String, List<BluetoothCharacteristic>> bluetoothCharacteristicsForWriteRegistryId;
    /**
     * Maps a unique identifier to a single entry. A later entry with the same identifier replaces
     * the earlier one, so settings win over metadata and metadata wins over characteristics.
     */
    private Map<String, BluetoothCharacteristic> bluetoothCharacteristicUniqueIdentifierMap;
    /**
     * Maps a UUID to all entries carrying that UUID. Duplicates are kept, in the same order as the
     * registry maps.
     */
    private Map<String, List<BluetoothCharacteristic>> bluetoothCharacteristicUUIDMap;

    /**
     * Set in afterInject. The two storage methods require afterInject to have run first.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected VehicleConfig clone(VehicleConfig data) {
        // Makes a deep copy by serialising to JSON and parsing it back, so the copy shares no
        // objects with data.
        return GSON.fromJson(GSON.toJson(data), VehicleConfig.class);
    }

    @Override
    protected VehicleConfig getInitialData() {
        // No config exists until onDataChanged computes one.
        return null;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // Reads the injected context, so context must be assigned before afterInject is called.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onDataChanged() {
        // Without a user vehicle, the held config and its maps are cleared. getVehicleConfig may
        // also return null while a request is in flight, which leaves the model empty until
        // onResponse calls setData.
        if(userVehicleModel.isDataAvailable()){
            setData(getVehicleConfig());
        } else {
            clear();
        }
    }

    private VehicleConfig getVehicleConfig() {
        // In default-provider mode, a config saved under the fixed "asd" key takes precedence, so
        // whatever setData last stored in this mode survives restarts. The provider's own config
        // is only the fallback.
        if(DefaultConfigProvider.provide() != null){
            VehicleConfig vehicleConfig = getVehicleConfigFromStorage("asd");
            if(vehicleConfig != null){
                return vehicleConfig;
            } else {
                return DefaultConfigProvider.provide();
            }
        } else {
            // All three numbers are required. Module type and STM version form the cache key,
            // while the BLE version is only sent with the request, so configs for different BLE
            // versions with the same type and STM version share one cache entry.
            if(stmFirmwareVersionNumberModel.isDataAvailable() && moduleTypeNumberModel.isDataAvailable() && nrfFirmwareVersionNumberModel.isDataAvailable()){
                VehicleConfig vehicleConfig = getVehicleConfigFromStorage(String.format("%s-%s", moduleTypeNumberModel.getData(), stmFirmwareVersionNumberModel.getData()));
                if (vehicleConfig != null) {
                    return vehicleConfig;
                } else if(userApiContextModel.isDataAvailable()) {
                    // The fetch is asynchronous. This method still returns null below, and the
                    // result reaches the model through setData in onResponse.
                    requestConfig(stmFirmwareVersionNumberModel.getData(), moduleTypeNumberModel.getData(), nrfFirmwareVersionNumberModel.getData());
                }
            }
        }
        return null;
    }

    private void requestConfig(final Integer stmVersion, final Integer type, Integer nrfVersion) {
        // The network state is a Boolean that is unboxed here, so it must be non-null when this
        // runs.
        if (!networkStateModel.getData()) {
            Toast.makeText(context, "Please connect to internet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Appends the three numbers to the API's "vehicleconfig" link. For example, stmVersion 12,
        // type 3 and nrfVersion 5 give "?stmVersion=12&type=3&bleVersion=5".
        String urlParameters = userApiContextModel.getData().getLink("vehicleconfig") + "?stmVersion=" + stmVersion + "&type=" + type + "&bleVersion=" + nrfVersion;

        volleyHandler.getRequestQueue().add(new GetRequest<>(urlParameters, VehicleConfig.class, headerHelper.getHeaders(),
                new Response.Listener<VehicleConfig>() {
                    @Override
                    public void onResponse(VehicleConfig response) {
                        if (response == null) {
                            Toast.makeText(context, "Failed to fetch bluetooth config", Toast.LENGTH_SHORT).show();
                        } else {
                            // Uses the key order type then STM version, matching the lookup in
                            // getVehicleConfig, so the next onDataChanged finds this config in
                            // storage without another request.
                            saveVehicleConfigToStorage(String.format("%s-%s", type, stmVersion), response);
                            setData(response);
                        }
                    }
                },
                new ValberexErrorListener() {
                    @Override
                    public void onErrorResponse(@Nullable VolleyError volleyError, @Nullable RequestError requestError) {
                        Toast.makeText(context, "Failed to fetch bluetooth config", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void saveVehicleConfigToStorage(String key, VehicleConfig config) {
        // apply writes in the background. Passing null stores Gson's "null" text, which
        // getVehicleConfigFromStorage parses back to null.
        sharedPreferences.edit().putString(STORAGE_KEY + key, new Gson().toJson(config)).apply();
    }

    private VehicleConfig getVehicleConfigFromStorage(String key) {
        String vehicleConfigString = sharedPreferences.getString(STORAGE_KEY + key, null);
        // A missing key gives null, so the caller falls back to the provider's config or to a
        // request.
        return vehicleConfigString == null ? null : new Gson().fromJson(vehicleConfigString, VehicleConfig.class);
    }

    @Override
    protected void createBindings() {
        // Binds the models that onDataChanged and its helpers read: the user vehicle, the three
        // type and firmware numbers, the API context and the network state.
        bind(this, userVehicleModel, stmFirmwareVersionNumberModel, nrfFirmwareVersionNumberModel, moduleTypeNumberModel, userApiContextModel, networkStateModel);
    }

    @Override
    public void setData(VehicleConfig data) {
        if(DefaultConfigProvider.provide() != null){
            // In default-provider mode, every config passed here is persisted under the fixed key,
            // null included.
            saveVehicleConfigToStorage("asd", data);
        }
        // Fresh maps on each call ensure no entry from a previous config remains, and all maps are
        // filled before super.setData stores the data. The order of the three add calls decides
        // which entry wins for a shared unique identifier.
        bluetoothCharacteristicsForReadRegistryId = new HashMap<>();
        bluetoothCharacteristicsForWriteRegistryId = new HashMap<>();
        bluetoothCharacteristicUniqueIdentifierMap = new HashMap<>();
        bluetoothCharacteristicUUIDMap = new HashMap<>();
        if (data != null && data.getCharacteristics() != null) {
            addCharacteristicsToMap(data.getCharacteristics());
        }
        if (data != null && data.getMetadata() != null) {
            addMetadatasToMaps(data.getMetadata());
        }
        if (data != null && data.getVehicleSettings() != null) {
            addVehicleSettingsToMap(data.getVehicleSettings());
        }
        super.setData(data);
    }

    private void addVehicleSettingsToMap(VehicleSettingsGroup[] vehicleSettings) {
        // Each group's getVehicleSettings must be non-null, since it is iterated without a check.
        for (VehicleSettingsGroup vehicleSetting : vehicleSettings) {
            for (VehicleSetting vehicleSetting1 : vehicleSetting.getVehicleSettings()) {
                bluetoothCharacteristicUniqueIdentifierMap.put(vehicleSetting1.getUniqueIdentifier(), vehicleSetting1);
                if(vehicleSetting1.getUuidInfo()!= null){
                    addBluetoothCharacteristicToUUIDMap(vehicleSetting1.getUuidInfo().getUuid(), vehicleSetting1);
                }
                if (vehicleSetting1.getReadInfo() != null) {
                    addBluetoothRegistryDataToReadMap(vehicleSetting1.getReadInfo().getRegistryId(), vehicleSetting1);
                }
                if (vehicleSetting1.getWriteInfo() != null) {
                    addBluetoothRegistryDataToWriteMap(vehicleSetting1.getWriteInfo().getRegistryId(), vehicleSetting1);
                }
            }
        }
    }

    private void addMetadatasToMaps(Metadata[] metaData) {
        for (Metadata metadata : metaData) {
            bluetoothCharacteristicUniqueIdentifierMap.put(metadata.getUniqueIdentifier(), metadata);
            if(metadata.getUuidInfo()!= null){
                addBluetoothCharacteristicToUUIDMap(metadata.getUuidInfo().getUuid(), metadata);
            }
            if (metadata.getReadInfo() != null) {
                addBluetoothRegistryDataToReadMap(metadata.getReadInfo().getRegistryId(), metadata);
            }
            if (metadata.getWriteInfo() != null) {
                addBluetoothRegistryDataToWriteMap(metadata.getWriteInfo().getRegistryId(), metadata);
            }
        }
    }

    private void addCharacteristicsToMap(Characteristic[] characteristics) {
        for (Characteristic characteristic : characteristics) {
            bluetoothCharacteristicUniqueIdentifierMap.put(characteristic.getUniqueIdentifier(), characteristic);
            if(characteristic.getUuidInfo()!= null){
                addBluetoothCharacteristicToUUIDMap(characteristic.getUuidInfo().getUuid(), characteristic);
            }
            if (characteristic.getReadInfo() != null) {
                addBluetoothRegistryDataToReadMap(characteristic.getReadInfo().getRegistryId(), characteristic);
            }
            if (characteristic.getWriteInfo() != null) {
                addBluetoothRegistryDataToWriteMap(characteristic.getWriteInfo().getRegistryId(), characteristic);
            }
        }
    }

    /**
     * Creates the list the first time a UUID is seen, then appends to it, so repeated entries
     * accumulate.
     */
    private void addBluetoothCharacteristicToUUIDMap(String uuid, BluetoothCharacteristic characteristic) {
        if(bluetoothCharacteristicUUIDMap.get(uuid) == null){
            bluetoothCharacteristicUUIDMap.put(uuid, new ArrayList<BluetoothCharacteristic>());
        }
        bluetoothCharacteristicUUIDMap.get(uuid).add(characteristic);
    }

    private void addBluetoothRegistryDataToWriteMap(String registryId, BluetoothCharacteristic characteristic) {
        if (bluetoothCharacteristicsForWriteRegistryId.get(registryId) == null) {
            bluetoothCharacteristicsForWriteRegistryId.put(registryId, new ArrayList<BluetoothCharacteristic>());
        }
        bluetoothCharacteristicsForWriteRegistryId.get(registryId).add(characteristic);
    }

    public List<BluetoothCharacteristic> getBluetoothCharacteristicsForWriteRegistryId(String registryId) {
        // Returns the live list held in the index, so a caller that changes it changes the index.
        // A new empty list is returned when no config is held or the id is unknown.
        if (bluetoothCharacteristicsForWriteRegistryId != null && bluetoothCharacteristicsForWriteRegistryId.get(registryId) != null) {
            return bluetoothCharacteristicsForWriteRegistryId.get(registryId);
        }

        return new ArrayList<>();
    }

    public List<BluetoothCharacteristic> getBluetoothCharacteristicsForUUID(String uuid) {
        if (bluetoothCharacteristicUUIDMap != null && bluetoothCharacteristicUUIDMap.get(uuid) != null) {
            return bluetoothCharacteristicUUIDMap.get(uuid);
        }
        return new ArrayList<>();
    }

    public List<BluetoothCharacteristic> getBluetoothCharacteristicsForReadRegistryId(String registryId) {
        if (bluetoothCharacteristicsForReadRegistryId != null && bluetoothCharacteristicsForReadRegistryId.get(registryId) != null) {
            return bluetoothCharacteristicsForReadRegistryId.get(registryId);
        }

        return new ArrayList<>();
    }

    private void addBluetoothRegistryDataToReadMap(String registryId, BluetoothCharacteristic characteristic) {
        if (bluetoothCharacteristicsForReadRegistryId.get(registryId) == null) {
            bluetoothCharacteristicsForReadRegistryId.put(registryId, new ArrayList<BluetoothCharacteristic>());
        }
        bluetoothCharacteristicsForReadRegistryId.get(registryId).add(characteristic);
    }

    @Override
    public void clear() {
        // The maps are set to null rather than emptied, and every getter treats null as no match.
        super.clear();
        if(DefaultConfigProvider.provide() != null){
            // Stores "null" under the fixed key, so the next getVehicleConfig in default-provider
            // mode falls back to the provider's config.
            saveVehicleConfigToStorage("asd", null);
        }
        bluetoothCharacteristicUniqueIdentifierMap = null;
        bluetoothCharacteristicsForReadRegistryId = null;
        bluetoothCharacteristicsForWriteRegistryId = null;
        bluetoothCharacteristicUUIDMap = null;
    }

    public List<BluetoothCharacteristicInfo> getBluetoothCharacteristicsInfo() {
        // Unlike the metadata and settings sections, the characteristics array is iterated without
        // a null check, so a held config must contain one.
        if(getData() == null) {
            return null;
        }

        List<BluetoothCharacteristicInfo> characteristics = new ArrayList<>();
        for (Characteristic characteristic : getData().getCharacteristics()) {
            if(characteristic.getUuidInfo() != null) {
                characteristics.add(characteristic.getUuidInfo());
            }
        }

        if(hasMetadata()){
            for (Metadata metadata : getData().getMetadata()) {
                if(metadata.getUuidInfo() != null){
                    characteristics.add(metadata.getUuidInfo());
                }
            }
        }

        if(hasSettings()){
            for (VehicleSettingsGroup setting : getData().getVehicleSettings()) {
                for (VehicleSetting vehicleSetting1 : setting.getVehicleSettings()) {
                    if(vehicleSetting1.getUuidInfo()!= null){
                        characteristics.add(vehicleSetting1.getUuidInfo());
                    }
                }
            }
        }

        return characteristics;
    }

    public List<BluetoothRegistryCharacteristic> getBluetoothRegistryData() {
        if(getData() == null) {
            return null;
        }

        List<BluetoothRegistryCharacteristic> registryCharacteristicInfo = new ArrayList<>();
        for (Characteristic characteristic : getData().getCharacteristics()) {
            // An entry is added when it has read info, write info or both. The missing side is
            // passed to the constructor as null.
            if(characteristic.getReadInfo() != null || characteristic.getWriteInfo() != null) {
                registryCharacteristicInfo.add(new BluetoothRegistryCharacteristic(characteristic.getReadInfo(), characteristic.getWriteInfo()));
            }
        }

        if(hasMetadata()) {
            for (Metadata metadata : getData().getMetadata()) {
                if(metadata.getReadInfo() != null || metadata.getWriteInfo() != null){
                    registryCharacteristicInfo.add(new BluetoothRegistryCharacteristic(metadata.getReadInfo(), metadata.getWriteInfo()));
                }
            }
        }

        if(hasSettings()) {
            for (VehicleSettingsGroup setting : getData().getVehicleSettings()) {
                for (VehicleSetting vehicleSetting : setting.getVehicleSettings()) {
                    if(vehicleSetting.getReadInfo() != null || vehicleSetting.getWriteInfo() != null){
                        registryCharacteristicInfo.add(new BluetoothRegistryCharacteristic(vehicleSetting.getReadInfo(), vehicleSetting.getWriteInfo()));
                    }
                }
            }
        }
        return registryCharacteristicInfo;
    }

    /**
     * Returns the value of the state after the last state equal to currentValue, wrapping to the
     * first. With state values 0, 1, 2 and currentValue 2, index 2 becomes 3, equals the length
     * and wraps to 0, so 0 is returned.
     */
    public long getNextValueForCharacteristic(Characteristic characteristic, long currentValue){
        if(getData() == null) {
            return 0;
        }

        // If no state matches, index stays 0 and the second state's value is returned. A single
        // state always maps to itself, and the states array must not be empty.
        int index = 0;
        for (int j = 0; j < characteristic.getStates().length; j++) {
            if (characteristic.getStates()[j].getValue() == currentValue) {
                index = j;
            }
        }

        index++;

        //set to first index if set to last, we need to rotate values
        if(index == characteristic.getStates().length){
            index = 0;
        }

        return characteristic.getStates()[index].getValue();
    }

    @Nullable
    public State getMetricStateForValue(Metric metric, Double value) {
        if (!isDataAvailable()) {
            return null;
        }

        for (Characteristic characteristic : getData().getCharacteristics()) {
            if (characteristic.getMetric() == metric) {
                for (State state: characteristic.getStates()) {
                    if (state.getValue() == value.intValue()) {
                        return state;
                    }
                }
            }
        }
        for (Characteristic characteristic : getData().getCharacteristics()) {
            if (characteristic.getMetric() == metric) {
                return characteristic.getStates()[0];
            }
        }
        return null;
    }

    public boolean hasMetadata() {
        // False when no config is held, as well as when the config has no metadata array.
        return isDataAvailable() && getData().getMetadata() != null;
    }

    public boolean hasSettings() {
        return isDataAvailable() && getData().getVehicleSettings() != null;
    }

    public VehicleSettingsGroup[] getSettings() {
        return getData() != null ? getData().getVehicleSettings() : null;
    }

    /**
     * Adds one entry per characteristic, so a metric shared by several characteristics appears
     * more than once.
     */
    public List<Metric> getMetrics() {
        if (!isDataAvailable()) {
            return new ArrayList<>();
        } else {
            List<Metric> metrics = new ArrayList<>();
            for (Characteristic characteristic : getData().getCharacteristics()) {
                metrics.add(characteristic.getMetric());
            }
            return metrics;
        }
    }

    /**
     * Returns null for identifiers that map to a characteristic or metadata entry, since only
     * VehicleSetting instances pass the check below.
     */
    public VehicleSetting getVehicleSettingByUniqueIdentifier(String uniqueIdentifier) {
        if(bluetoothCharacteristicUniqueIdentifierMap == null){
            return null;
        }

        if(bluetoothCharacteristicUniqueIdentifierMap.get(uniqueIdentifier) instanceof VehicleSetting) {
            return (VehicleSetting) bluetoothCharacteristicUniqueIdentifierMap.get(uniqueIdentifier);
        }

        return null;
    }

    @Nullable
    public Characteristic getCharacteristicByMetric(Metric metric) {
        if (!isDataAvailable()) {
            return null;
        }

        for (Characteristic characteristic : getData().getCharacteristics()) {
            if (characteristic.getMetric() == metric) {
                return characteristic;
            }
        }
        return null;
    }

    public boolean hasCharacteristicWithMetric(Metric metric){
        if(!isDataAvailable()){
            return false;
        }

        for (Characteristic characteristic:getData().getCharacteristics()) {
            if(characteristic.getMetric() == metric){
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the identifier up in the index, so it finds characteristics, metadata and settings
     * alike, and returns null after clear or for an unknown identifier.
     */
    public BluetoothCharacteristic getBluetoothCharacteristicForUniqueIdentifier(String uniqueIdentifier){
        if(bluetoothCharacteristicUniqueIdentifierMap == null){
            return null;
        }
        return bluetoothCharacteristicUniqueIdentifierMap.get(uniqueIdentifier);
    }
}
