/*
 * Singleton model that loads the user API context once, when the device is online and an API key
 * is known, and keeps the last good response in the default shared preferences. afterInject opens
 * the preferences, and createBindings binds the model to the network state and API key models.
 * onDataChanged starts a GET that is retried once. onInactive cancels any request still in flight.
 * If the retry also fails, the JSON stored by the last success is loaded instead.
 */
package com.valberex.architecture.component.network.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.valberex.architecture.BuildConfig;
import com.valberex.architecture.component.network.domain.UserApiContext;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.HashMap;

@EBean(scope = EBean.Scope.Singleton)
public class UserApiContextModel extends SmartModel<UserApiContext> {

    /**
     * The key is prefixed with the class's canonical name so it stays apart from other entries in
     * the shared default preferences file.
     */
    private static final String STORAGE_KEY_API_CONTEXT = UserApiContextModel.class.getCanonicalName() + ".STORAGE_KEY_API_CONTEXT";

    @RootContext
    Context context;

    @Bean
    NetworkStateModel networkStateModel;

    @Bean
    ApiKeyModel apiKeyModel;

    @Bean
    VolleyHandler volleyHandler;

    /**
     * Holds the in-flight request so onInactive can cancel it. Both callbacks reset it to null
     * once the request finishes.
     */
    private Request request;

    private SharedPreferences sharedPreferences;

    @Override
    public void setData(UserApiContext newData) {
        super.setData(newData);
    }

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
        // The preferences are opened here and not in a field initializer because the root context
        // is injected only after construction.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected UserApiContext clone(UserApiContext data) {
        // Serializing to JSON and parsing back yields a separate copy, so changes to the clone do
        // not reach the stored object.
        return GSON.fromJson(GSON.toJson(data), UserApiContext.class);
    }

    @Override
    protected void createBindings() {
        bind(this, networkStateModel, apiKeyModel);
    }

    @Override
    public void onDataChanged() {
        // Once a context is held, later network or API key changes start no new fetch.
        if (isDataAvailable()) return;

        // A fetch starts only when the network state model reports true and an API key is present.
        if (networkStateModel.getData().booleanValue() && apiKeyModel.isDataAvailable()) {
            requestApiContext(true);
        }
    }

    private void requestApiContext(boolean retry) {
        // The retry flag allows exactly one more attempt. For example, onDataChanged calls with
        // true; the first error calls again with false; a second error falls back to the stored
        // JSON.
        request = new GetRequest<UserApiContext>(
                getBaseUrlFromManifest(),
                UserApiContext.class,
                new HashMap<String, String>() {
                    {
                        // Only the API key header is sent here, not the language and session
                        // headers that HeaderHelper adds.
                        put("X-CM-Api-Key", apiKeyModel.getData());
                    }
                },
                response -> {
                    setData(response);
                    request = null;
                    // Stores the raw response JSON so a later run whose two attempts both fail can
                    // fall back to it.
                    sharedPreferences.edit().putString(STORAGE_KEY_API_CONTEXT, new Gson().toJson(response)).apply();
                },
                (error, requestError) -> {
                    request = null;
                    if (retry) {
                        requestApiContext(false);
                    }else{
                        // If nothing was ever stored, getString returns null, Gson's fromJson
                        // returns null for a null string, and the data is set to null.
                        setData(new Gson().fromJson(sharedPreferences.getString(STORAGE_KEY_API_CONTEXT, null), UserApiContext.class));
                    }
                }
        );
        volleyHandler.getRequestQueue().add(request);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Nothing is pending when no request was started or it has already completed.
        if(request == null){
            return;
        }
        request.cancel();
        request = null;
    }

    /**
     * The base url is the backend setting followed by the manifest meta-data path "com.valberex.baseurl". It is null if the
     * package cannot be resolved.
     */
    private String getBaseUrlFromManifest() {
        try {
            // GET_META_DATA is needed for ApplicationInfo.metaData to be populated; without it the
            // bundle is null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The meta-data holds the API's path; its host is the app's backend setting.
            return BuildConfig.BACKEND_URL + bundle.getString("com.valberex.baseurl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected UserApiContext getInitialData() {
        // The model starts with no context; data comes only from the network response or the
        // stored copy.
        return null;
    }

}
