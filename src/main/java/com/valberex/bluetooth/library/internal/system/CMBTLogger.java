/*
 * Defines the logging contract: a switchable set of external messages, internal variants, and
 * error forms that take an optional Throwable, plus a query for the current switch.
 */
package com.valberex.bluetooth.library.internal.system;

public interface CMBTLogger {

    void setLogging(boolean enabled);

    void debugExternal(String msg);

    void infoExternal(String msg);

    void errorExternal(String msg, Throwable throwable);

    void errorExternal(String msg);

    boolean getLoggingEnabled();

    void errorInternal(String msg);

    void errorInternal(String s, Throwable throwable);

    void debugInternal(String msg);

    void infoInternal(String keyName, String msgParam);

    void infoInternal(String s);
}
