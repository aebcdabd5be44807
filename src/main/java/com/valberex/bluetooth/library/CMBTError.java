/*
 * Base type for the library's errors. Each subclass supplies a code and a description, and
 * toString joins them with the class name and the message on separate lines.
 */
package com.valberex.bluetooth.library;

public abstract class CMBTError extends Throwable{

    CMBTError() {
        super();
    }

    CMBTError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getClass().getName() + " : " + getErrorCode() +"\n" +description() + "\n" + getMessage();
    }
    public abstract String description();
    public abstract int getErrorCode();
}
