/*
 * Derives the list of active vehicle diagnostics from the diagnostics characteristic's registry
 * value and the diagnostics table in the vehicle config. The registry bytes are read as a number
 * and written out as a bit string. Each '1' at position i selects the config diagnostic whose code
 * equals i. The result is null whenever a required model lacks data, the config lacks diagnostics
 * or the characteristic, or the registry holds no bytes for its id.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModelHandler;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.Diagnostics;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.registry.model.RegistryIdValueModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.model.SmartModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class VehicleDiagnosticsStateModel extends SmartModel<List<Diagnostics>> {

    @Bean
    VehicleConfigModel vehicleConfigModel;
    @Bean
    VehicleDataModelHandler vehicleDataModelHandler;
    @Bean
    RegistryIdValueModel registryIdValueModel;

    @Override
    public void onDataChanged() {
        setData(getActiveDiagnostics());
    }

    private List<Diagnostics> getActiveDiagnostics() {
        if (!vehicleConfigModel.isDataAvailable() || !vehicleDataModelHandler.get(Metric.diagnostics_data).isDataAvailable() || !registryIdValueModel.isDataAvailable()) {
            return null;
        }
        if(((VehicleConfig) vehicleConfigModel.getData()).getDiagnostics() == null){
            return null;
        }
        Characteristic diagnosticsCharacteristic = vehicleConfigModel.getCharacteristicByMetric(Metric.diagnostics_data);
        if(diagnosticsCharacteristic == null){
            return null;
        }
        // The diagnostics characteristic must have read info, whose registry id selects the raw
        // bytes.
        byte[] registryData = registryIdValueModel.getDataForId(diagnosticsCharacteristic.getReadInfo().getRegistryId());
        if(registryData == null){
            return null;
        }
        // Reads the bytes as a big-endian two's complement number, and longValue keeps only its
        // low 64 bits.
        BigInteger bigInt = new BigInteger(registryData);

        String in = "";
        // Pads with leading zeros so position 0 is the most significant of 64 bits. Bytes {0x05}
        // give 5, which becomes 61 zeros then "101", so codes 61 and 63 are looked up. For zero
        // the string is 65 zeros and no code is selected.
        for(int i = 0; i < Long.numberOfLeadingZeros(bigInt.longValue()); i++){
            in += "0";
        }
        in += Long.toBinaryString(bigInt.longValue());

        List<Diagnostics> diagnosticsList = new ArrayList<>();
        char [] bitArray = in.toCharArray();
        for (int i = 0; i < bitArray.length; i++) {
            if(bitArray[i] == '1'){
                Diagnostics diagnostics = getDiagnosticWithCode(i);
                if(diagnostics != null) {
                    diagnosticsList.add(diagnostics);
                }
            }
        }

        return diagnosticsList;
    }

    /**
     * Linear search over the config's diagnostics. A set bit with no matching code gives null and
     * is skipped by the caller.
     */
    private Diagnostics getDiagnosticWithCode(int i) {
        for (Diagnostics diagnostics:((VehicleConfig) vehicleConfigModel.getData()).getDiagnostics()) {
            if(i == diagnostics.getCode()){
                return diagnostics;
            }
        }
        return null;
    }


    @Override
    protected void createBindings() {
        // Recomputes the list when the diagnostics metric data or the vehicle config changes.
        bind(this, vehicleDataModelHandler.get(Metric.diagnostics_data), vehicleConfigModel);
    }

    @Override
    protected List<Diagnostics> clone(List<Diagnostics> data) {
        // Makes a shallow copy: a new list holding the same Diagnostics objects.
        if(data == null){
            return null;
        }
        return new ArrayList<>(data);
    }

    @Override
    protected List<Diagnostics> getInitialData() {
        return null;
    }
}
