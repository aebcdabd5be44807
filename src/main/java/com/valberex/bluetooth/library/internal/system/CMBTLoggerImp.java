/*
 * Writes to Android's Log under CMInternalConstants.TAG with a one-letter level prefix, gated by a
 * runtime flag. The external methods check only that flag. The internal methods add a
 * BuildConfig.DEBUG check and then delegate to the external ones, so internal messages need both a
 * debug build and logging enabled.
 */
package com.valberex.bluetooth.library.internal.system;

import android.util.Log;

import com.valberex.bluetooth.BuildConfig;

public class CMBTLoggerImp implements CMBTLogger {

    /**
     * Starts enabled; setLogging changes it at runtime, and every external method reads it on each
     * call.
     */
    private boolean logging = true;

    @Override
    public void setLogging(boolean enabled) {
        logging = enabled;
    }

    @Override
    public void debugExternal(String msg) {
        if (logging) {
            Log.d(CMInternalConstants.TAG, "d: " + msg);
        }
    }

    @Override
    public void infoExternal(String msg) {
        if (logging) {
            Log.i(CMInternalConstants.TAG, "i: " + msg);
        }
    }

    @Override
    public boolean getLoggingEnabled() {
        return logging;
    }

    @Override
    public void errorExternal(String msg, Throwable throwable) {
        if (logging) {
            // A null throwable is concatenated as the text null; the stack trace goes to standard
            // error, not through Log.
            Log.e(CMInternalConstants.TAG, "e: " + msg + " > " + throwable);

            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void errorExternal(String msg) {
        if (logging) {
            Log.e(CMInternalConstants.TAG, "e: " + msg);
        }
    }

    @Override
    public void errorInternal(String msg) {
        if (BuildConfig.DEBUG) {
            errorExternal(msg, null);
        }
    }

    @Override
    public void errorInternal(String msg, Throwable throwable) {
        if (BuildConfig.DEBUG) {
            errorExternal(msg, throwable);
        }
    }

    @Override
    public void debugInternal(String msg) {
        if (BuildConfig.DEBUG) {
            debugExternal(msg);
        }
    }

    @Override
    public void infoInternal(String keyName, String msgParam) {
        // Joins key and value as key:value, so this form shares the single-argument form's
        // debug-build gate.
        infoInternal(keyName + ":" + msgParam);
    }

    @Override
    public void infoInternal(String msg) {
        if (BuildConfig.DEBUG) {
            infoExternal(msg);
        }
    }
}
