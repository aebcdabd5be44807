package com.valberex.api;

import io.reactivex.Observable;
import io.swagger.client.model.VehicleConfig;
import io.swagger.client.model.VehicleUpdateRequest;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The CMBT config API: the config of a module, the firmware updates it needs and the upload of its
 * diagnostic data.
 */
public interface DefaultApi {
  @GET("config")
  Observable<VehicleConfig> query(
      @Query("address") String address, @Query("type") String type,
      @Query("stmVersion") String stmVersion, @Query("btleVersion") String btleVersion);

  @POST("update/{address}")
  Observable<VehicleUpdateRequest> update(@Path("address") String address, @Body VehicleUpdateRequest body);

  @POST("data/{moduleSerial}")
  Observable<ResponseBody> postDataBase64(@Path("moduleSerial") String moduleSerial, @Body String rawData);
}
