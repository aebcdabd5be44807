/*
 * Reads the key from the application's manifest meta-data and stores it with setData, so listeners
 * see it like any other model value. It binds to nothing, so becoming active or inactive has no
 * effect.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * App-wide singleton holding the "com.valberex.apikey" manifest meta-data, read once after
 * injection.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiKeyModel extends SmartModel<String> {

    @RootContext
    Context context;

    @Override
    protected void afterInject() {
        // super.afterInject runs createBindings, which is empty here, before the key is loaded.
        super.afterInject();
        setData(getApiKeyFromManifest());
    }

    private String getApiKeyFromManifest() {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            return bundle.getString("com.valberex.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void createBindings() {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    protected String clone(String s) {
        // Strings are immutable, so returning the same instance serves as a copy.
        return s;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}
