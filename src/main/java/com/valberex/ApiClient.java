/*
 * Builds Retrofit services for one base URL with RxJava2 call adapters and Gson bodies.
 * addAuthorization collects named OkHttp interceptors. Each createService call copies the current
 * interceptors into a new OkHttpClient, so an interceptor added later reaches only services
 * created after it.
 */
package com.valberex;

import com.google.gson.Gson;
import com.valberex.bluetooth.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the CMBT config API. Each service it creates sends the authorizations added
 * so far.
 */
public class ApiClient {
  /**
   * Insertion order sets the interceptor order. Adding again under an existing name replaces that
   * interceptor but keeps its first position.
   */
  private final Map<String, Interceptor> apiAuthorizations = new LinkedHashMap<>();
  private final Retrofit.Builder adapterBuilder;

  public ApiClient() {
    adapterBuilder = new Retrofit.Builder()
        .baseUrl(BuildConfig.BACKEND_URL + "/cmbt/v1/")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(new Gson()));
  }

  public <S> S createService(Class<S> serviceClass) {
    OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
    for (Interceptor authorization : apiAuthorizations.values()) {
      okBuilder.addInterceptor(authorization);
    }
    // The shared builder gets the new client each time, and each built Retrofit keeps its own
    // client, so earlier services are unaffected.
    return adapterBuilder.client(okBuilder.build()).build().create(serviceClass);
  }

  public Map<String, Interceptor> getApiAuthorizations() {
    return apiAuthorizations;
  }

  public ApiClient addAuthorization(String authName, Interceptor authorization) {
    apiAuthorizations.put(authName, authorization);
    return this;
  }
}
