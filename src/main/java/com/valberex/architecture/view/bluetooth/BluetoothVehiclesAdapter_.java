/*
 * Factory subclass that supplies the adapter's context. Each getInstance_ call makes a new
 * adapter, and init_ copies context_ into the inherited context field that getView uses to build
 * rows.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;

/**
 * Generated with Android Annotations
 */
public final class BluetoothVehiclesAdapter_ extends BluetoothVehiclesAdapter {

    private Context context_;
    private Object rootFragment_;

    private BluetoothVehiclesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private BluetoothVehiclesAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BluetoothVehiclesAdapter_ getInstance_(Context context) {
        return new BluetoothVehiclesAdapter_(context);
    }

    public static BluetoothVehiclesAdapter_ getInstance_(Context context, Object rootFragment) {
        return new BluetoothVehiclesAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Changes the context only for rows built from now on; rows already created keep the context
     * they were built with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
