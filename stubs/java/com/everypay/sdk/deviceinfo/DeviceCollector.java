// Stand-in for the EveryPay SDK (com.everypay.sdk): collects the device fingerprint that goes with a payment
// (device, system, locale, screen) as a JSON string and hands it to the listener on the main thread.
package com.everypay.sdk.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceCollector {

    public interface DeviceInfoListener {
        void deviceInfoCollected(String info);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceInfoListener listener;
    private String info;

    public DeviceCollector(Activity activity) {
        this.activity = activity;
    }

    public void setListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    /** Gathers the fingerprint ahead of the payment. */
    public void start() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        JsonObject json = new JsonObject();
        json.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);
        json.addProperty("os", "Android " + Build.VERSION.RELEASE);
        json.addProperty("sdk", Build.VERSION.SDK_INT);
        json.addProperty("locale", Locale.getDefault().toString());
        json.addProperty("timezone", TimeZone.getDefault().getID());
        json.addProperty("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        info = json.toString();
    }

    public void collectWithDefaultTimeout() {
        if (info == null) {
            start();
        }
        final String collected = info;
        handler.post(() -> {
            if (listener != null) {
                listener.deviceInfoCollected(collected);
            }
        });
    }
}
