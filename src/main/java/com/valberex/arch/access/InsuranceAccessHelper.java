/*
 * Wraps GET requests on a shared Volley request queue as RxJava Observables, one decoding the body
 * as a list of InsurancePolicy and one as a list of Pricing. The request is queued only when a
 * subscriber arrives, and it emits the decoded list once and completes, or reports the request
 * error.
 */
package com.valberex.arch.access;

import com.valberex.arch.data.InsurancePolicy;
import com.valberex.arch.data.Pricing;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class used to retrieve data from remote sources.
 */
public class InsuranceAccessHelper {


    public static Observable<ArrayList<InsurancePolicy>> getFromServerTest(VolleyHandler volleyHandler, Map<String, String> headers, String insuranceUrl) {

        // The anonymous TypeToken subclass keeps the generic list type available at runtime for
        // decoding, and disposing the Observable calls cancel on the queued request.
        return Observable.create(emitter -> emitter.setCancellable(volleyHandler.getRequestQueue().add(new GetRequest<>(insuranceUrl,
                new TypeToken<ArrayList<InsurancePolicy>>() {
                },
                headers,
                response -> {
                    // onNext followed by onComplete makes this a single-value stream; failures go
                    // through tryOnError, which drops an error arriving after disposal rather than
                    // passing it to the global Rx handler.
                    emitter.onNext(response);
                    emitter.onComplete();
                },
                (error, requestError) -> emitter.tryOnError(error)))::cancel));
    }

    public static Observable<ArrayList<Pricing>> getFromServerPricingTest(VolleyHandler volleyHandler, Map<String, String> headers, String insuranceUrl) {

        return Observable.create(emitter -> emitter.setCancellable(volleyHandler.getRequestQueue().add(new GetRequest<>(insuranceUrl,
                new TypeToken<ArrayList<Pricing>>() {
                },
                headers,
                response -> {
                    emitter.onNext(response);
                    emitter.onComplete();
                },
                (error, requestError) -> emitter.tryOnError(error)))::cancel));
    }

}
