/*
 * Talks to the backend through a generated REST client to upload base64 data, download a device
 * config and fetch firmware update info. The api service is built from the client at construction
 * and rebuilt after every API key change. The logger is injected, so inject must run before
 * uploadData, downloadConfig or getUpdateInfo, which all log first. Update info is built from
 * DeviceInfo, retried on socket timeouts and rejected when null. It is then cut down to a single
 * external update step.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.ApiClient;
import com.valberex.api.DefaultApi;
import com.valberex.auth.ApiKeyAuth;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.model.VehicleUpdateRequest;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit2.HttpException;

public class ConfigApiAccess implements Injectable<AppComponent> {

    /**
     * Key of the single API-key authorization; setApiKey removes and re-adds under it, so only the
     * latest key is kept.
     */
    private static final String DEFAULT_AUTH_NAME = "default";

    @Inject
    CMBTLogger logger;
    private DefaultApi api;
    private final ApiClient client;

    public ConfigApiAccess() {
        this.client = new ApiClient();
        createService();
    }

    public Completable uploadData(String moduleSerial, String rawData) {
        logger.debugExternal("DTC Uploading Data");
        // ignoreElements drops the response body, so the Completable only reports completion or
        // the request's error.
        return api.postDataBase64(moduleSerial, rawData).doOnNext(requestBody -> logger.debugExternal("UPLOAD COMPLETE")).ignoreElements();
    }

    private void createService() {
        api = client.createService(DefaultApi.class);
    }

    public void setApiKey(final String apiKey) {
        ApiKeyAuth apiKeyAuth = new ApiKeyAuth("header", "X-CM-Api-Key");
        apiKeyAuth.setApiKey(apiKey);
        // Removing first replaces any earlier key instead of leaving a second entry under the same
        // name.
        client.getApiAuthorizations().remove(DEFAULT_AUTH_NAME);
        client.addAuthorization(DEFAULT_AUTH_NAME, apiKeyAuth);
        // The api field is rebuilt from the client, so later calls go through the service created
        // after the key change.
        createService();
    }


    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }


    /**
     * Sends the address, the vehicle type string, and the stm and btle versions as text. Each
     * returned JSON becomes a CMBTConfigImp keyed by the device address, and a null reply becomes
     * CMBTErrorServerDidNotReturnConfig.
     */
    public Observable<CMBTConfigImp> downloadConfig(final DeviceInfo deviceInfo) {
        logger.infoInternal("TYPE for config = " + setFwVehicleType(deviceInfo));
        return api.query(
                deviceInfo.address,
                setFwVehicleType(deviceInfo),
                String.valueOf(deviceInfo.stmVersion),
                String.valueOf(deviceInfo.btleVersion))
                .flatMap(json -> {
                    if (json == null) {
                        return Observable.error(new CMBTService.CMBTErrorServerDidNotReturnConfig("No config file returned by server"));
                    } else {
                        return Observable.just(new CMBTConfigImp(json, deviceInfo.address));
                    }
                });
    }


    /**
     * Sends TYPE.SUBTYPE, or only TYPE when the vehicle type is 0 or 252.
     */
    private String setFwVehicleType(final DeviceInfo deviceInfo) {
        if (deviceInfo.vehicleType != 0 && deviceInfo.vehicleType != 252) {
            // For example, fmType 3 with vehicleType 7 gives "3.7", while vehicleType 252 gives
            // "3".
            return deviceInfo.fmType + "." + deviceInfo.vehicleType;
        } else {
            return String.valueOf(deviceInfo.fmType);
        }
    }

    /**
     * The parameters map onto request fields: bootloader to the nRF bootloader version, nrflegacy
     * to ext1 and nrfappeared to ext2.
     */
    private Observable<VehicleUpdateRequest> getUpdateInfo(String address, int type, int bootloader, int stm32, int btle, int nrflegacy, int nrfappeared) {

        // Starts from zeroed fields, so the stm and ble bootloader versions, which are not set
        // below, are sent as 0.
        VehicleUpdateRequest vehicleUpdateRequest = reset(new VehicleUpdateRequest());
        vehicleUpdateRequest.firmwareType(type);
        vehicleUpdateRequest.stmVersion(stm32);
        vehicleUpdateRequest.bleVersion(btle);
        vehicleUpdateRequest.setNrfBlVersion(bootloader);
        vehicleUpdateRequest.setExt1Version(nrflegacy);
        vehicleUpdateRequest.setExt2Version(nrfappeared);

        return api.update(address, vehicleUpdateRequest).retryWhen(new RetryHandler())
                .flatMap(vehicleUpdateRequest1 -> vehicleUpdateRequest1 == null ? Observable.error(new CMBTService.CMBTErrorServerDidNotReturnUpdateInfo()) : Observable.just(vehicleUpdateRequest1))
                .map(this::allowOnlyOneExternalUpdate);
    }


    /**
     * Sets a field by reflection, searching the runtime class and then each superclass for a
     * declared field of that name. Returns true on the first match and false if none is found, and
     * wraps any other reflective failure, such as a type mismatch, in IllegalStateException.
     */
    public static boolean set(Object object, String fieldName, Object fieldValue) {
        Field field;

        Class clazz = object.getClass();
        while (clazz != null) {
            try {

                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;

            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }


    /**
     * Keeps the first EXT entry in the update order and drops the rest. For example, [STM, EXT1,
     * BLE, EXT2, EXT3] gives positions [1, 3, 4]. Dropping the first leaves [3, 4], reversed to
     * [4, 3], and removing those yields [STM, EXT1, BLE].
     */
    private VehicleUpdateRequest allowOnlyOneExternalUpdate(VehicleUpdateRequest vehicleUpdateRequest) {

        ArrayList<Integer> externalUpdatePositions = getExternalUpdatePositions(vehicleUpdateRequest);
        if (externalUpdatePositions != null && externalUpdatePositions.size() > 1) {
            externalUpdatePositions.remove(0);
            // remove from the end so earlier indices stay valid
            Collections.reverse(externalUpdatePositions);
            for (Integer externalUpdatePosition : externalUpdatePositions) {
                // The int cast selects List.remove(int index) rather than remove(Object), which
                // would look for an Integer element.
                vehicleUpdateRequest.getUpdateOrder().remove((int) externalUpdatePosition);
            }
        }
        return vehicleUpdateRequest;
    }

    private ArrayList<Integer> getExternalUpdatePositions(VehicleUpdateRequest vehicleUpdateRequest) {
        ArrayList<Integer> list = new ArrayList<>();

        List<String> updateOrder = vehicleUpdateRequest.getUpdateOrder();
        if (updateOrder != null) {
            for (int i = 0; i < updateOrder.size(); i++) {
                if (isExternal(updateOrder.get(i))) {
                    list.add(i);
                }
            }
        }
        return list;
    }


    private boolean isExternal(String s) {
        return s.startsWith("EXT");
    }


    /**
     * Zeroes six version fields in place and returns the same instance for chaining; the ext1 and
     * ext2 versions are left as they were.
     */
    public static VehicleUpdateRequest reset(VehicleUpdateRequest vehicleUpdateRequest) {
        vehicleUpdateRequest.setFirmwareType(0);
        vehicleUpdateRequest.setStmBootloaderVersion(0);
        vehicleUpdateRequest.setBleBootloaderVersion(0);
        vehicleUpdateRequest.setStmVersion(0);
        vehicleUpdateRequest.setBleVersion(0);
        vehicleUpdateRequest.setNrfBlVersion(0);
        return vehicleUpdateRequest;
    }

    public Observable<VehicleUpdateRequest> getUpdateInfo(DeviceInfo deviceInfo) {
        logger.debugExternal("getUpdateInfo " + deviceInfo);
        // Sends the lowercased address on the io scheduler and logs each result. Errors are logged
        // and still passed on, with the device info added for HttpException.
        return getUpdateInfo(
                deviceInfo.address.toLowerCase(),
                deviceInfo.fmType,
                deviceInfo.nrfBlVersion,
                deviceInfo.stmVersion,
                deviceInfo.btleVersion,
                deviceInfo.ext1Version,
                deviceInfo.ext2Version)
                .subscribeOn(Schedulers.io())
                .doOnNext(versionInfo -> {
                    logger.debugExternal("getUpdateInfo returned " + versionInfo);
                })
                .doOnError(throwable -> {

                    String message;
                    if (throwable instanceof HttpException) {
                        message = "HttpException : " + throwable.toString() + "\nFor config : " + deviceInfo;
                    } else {
                        message = throwable.toString();
                    }

                    logger.errorExternal("Error Getting Config From Backend : " + message, throwable);
                });


    }


    /**
     * A SocketTimeoutException is retried after 5 seconds, at most twice, giving three attempts in
     * all; any other error ends the stream at once. The counter lives in the function built per
     * apply call.
     */
    private static class RetryHandler implements Function<Observable<Throwable>, ObservableSource<?>> {

        @Override
        public ObservableSource<?> apply(Observable<Throwable> observable) {
            return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                final int maxRetries = 3;
                final int retryDelayMillis = 5000;
                int retryCount = 0;

                @Override
                public ObservableSource<?> apply(Throwable throwable) {
                    if (throwable instanceof SocketTimeoutException) {
                        // retryCount becomes 1 and then 2 on the first two timeouts, both below 3,
                        // so the timer emission triggers a resubscribe; the third timeout falls
                        // through to the error.
                        if (++retryCount < maxRetries) {
                            return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                    return Observable.error(throwable);
                }
            });
        }

    }

}
