/*
 * Holds the characteristic UUIDs seen through reads or notifications, without duplicates, as the
 * set a write may target. BluetoothUUIDValueModel fills it through addUUID and clears it when the
 * reading conditions fail, while this model binds back to that model in createBindings.
 */
package com.valberex.architecture.component.bluetooth.characteristics.model;

import com.valberex.architecture.component.shared.model.SmartModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class WritableCharacteristicUUIDModel extends SmartModel<List<String>> {

    @Bean
    BluetoothUUIDValueModel bluetoothUUIDValueModel;

    @Override
    protected List<String> clone(List<String> data) {
        return new ArrayList<>(data);
    }

    @Override
    protected List<String> getInitialData() {
        return new ArrayList<>();
    }

    /**
     * Rejects a UUID already in the list, so setData is called only when the list grows.
     */
    public void addUUID(String uuid) {
        List<String> uuidList = getData();
        if(uuidList.contains(uuid)) {
            return;
        }
        uuidList.add(uuid);
        setData(uuidList);
    }

    @Override
    public void onDataChanged() {
        bluetoothUUIDValueModel.isDataAvailable();
    }

    @Override
    protected void createBindings() {
        bind(this, bluetoothUUIDValueModel);
    }
}
