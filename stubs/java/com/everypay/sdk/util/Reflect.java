// Stand-in for the EveryPay SDK (com.everypay.sdk): calls a one-String setter by its name.
package com.everypay.sdk.util;

import java.lang.reflect.Method;

public final class Reflect {
    private Reflect() {
    }

    public static void setString(Object target, String methodName, String value) {
        try {
            Method method = target.getClass().getMethod(methodName, String.class);
            method.invoke(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no setter " + methodName + " on " + target.getClass().getName(), e);
        }
    }
}
