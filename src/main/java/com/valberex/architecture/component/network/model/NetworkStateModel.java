/*
 * Keeps a shared Boolean connectivity flag current. afterInject reads the state once and then
 * registers a receiver that reads it again on every connectivity broadcast. Both paths go through
 * isConnected, which asks ConnectivityManager whether there is a connected active network.
 */
package com.valberex.architecture.component.network.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether the device has a network connection; never null. Follows the system's connectivity
 * broadcasts.
 */
public class NetworkStateModel extends Model<Boolean> {

    Context context;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setData(isConnected());
        }
    };

    protected void afterInject() {
        // Set before registering so the value is correct even if no broadcast ever arrives.
        // context must already be assigned, or both this line and the registration fail.
        setData(isConnected());
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // Without a ConnectivityManager the device is reported as offline instead of failing.
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network returns null, which counts as offline; a network that is only
        // connecting also counts as offline.
        return info != null && info.isConnected();
    }

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
