/*
 * Keeps the insurance of the user's current vehicle as shared singleton data. Whenever the bound
 * user vehicle model changes, it refetches from that vehicle's "insurance" link, or clears the
 * data when no vehicle or no such link exists. A GET reply replaces the data on success and clears
 * it on failure. Buying posts to the chosen package's "buy" link and holds the separate
 * in-progress model at true until a reply arrives. On success it stores the returned insurance and
 * then notifies the caller.
 */
package com.valberex.architecture.component.insurance.model;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valberex.architecture.component.insurance.domain.VehicleInsurance;
import com.valberex.architecture.component.insurance.domain.VehicleInsurancePackage;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.ValberexErrorListener;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class VehicleInsuranceModel extends SmartModel<VehicleInsurance> {

    @Bean
    UserVehicleModel userVehicleModel;

    @Bean
    VolleyHandler volleyHandler;

    @Bean
    HeaderHelper headerHelper;

    @Bean
    VehicleInsuranceBuyingInProgressModel vehicleInsuranceBuyingInProgressModel;

    @Override
    protected VehicleInsurance getInitialData() {
        // No insurance is known until the first fetch after the vehicle model has data.
        return null;
    }

    @Override
    public void onDataChanged() {
        // Both checks are needed: getLink is only reached when a vehicle exists and actually
        // carries an "insurance" link.
        if (userVehicleModel.isDataAvailable() && userVehicleModel.getData().hasLink("insurance")) {
            doInsuranceRequest();
        } else {
            setData(null);
        }
    }

    @Override
    protected void createBindings() {
        // Ties this model to the user vehicle model whose data onDataChanged reads.
        bind(this, userVehicleModel);
    }


    private void doInsuranceRequest() {
        volleyHandler.getRequestQueue().add(new GetRequest<VehicleInsurance>(userVehicleModel.getData().getLink("insurance"), VehicleInsurance.class, headerHelper
                .getHeaders(), new Response.Listener<VehicleInsurance>() {
            @Override
            public void onResponse(VehicleInsurance result) {
                setData(result);
            }
        }, new ValberexErrorListener() {
            // A failed fetch clears the current data, so no earlier vehicle's insurance remains.
            @Override
            public void onErrorResponse(@Nullable VolleyError volleyError, @Nullable RequestError requestError) {
                setData(null);
            }
        }));
    }

    @Override
    protected VehicleInsurance clone(VehicleInsurance value) {
        // A Gson round trip produces an independent copy, so callers changing the copy leave the
        // held value untouched, for every field Gson serializes.
        return GSON.fromJson(GSON.toJson(value), VehicleInsurance.class);
    }

    public interface BuyListener {
        public void onSuccess();
    }

    /**
     * getData() must be non-null here; the URL is taken from the first available package whose id
     * equals importPackage.
     */
    public void buy(long importPackage, final String ccToken, final BuyListener listener) {
        String url = null;
        for (VehicleInsurancePackage insurancePackage : getData().getAvailablePackages()) {
            if (insurancePackage.getId() == importPackage) {
                url = insurancePackage.getLink("buy");
                break;
            }
        }
        JsonObject jsonBody = new JsonObject();
        // With no token the body is sent as an empty JSON object.
        if (ccToken != null) {
            jsonBody.addProperty("ccToken", ccToken);
        }
        // Raised before the request is queued; each of the two callbacks lowers it again.
        vehicleInsuranceBuyingInProgressModel.setData(true);
        volleyHandler.getRequestQueue().add(new PostRequest<VehicleInsurance>(url, jsonBody, VehicleInsurance.class, headerHelper.getHeaders(), new Response.Listener<VehicleInsurance>() {
            @Override
            public void onResponse(VehicleInsurance result) {
                // Data is stored before the flag drops and the listener runs, so the listener
                // already sees the bought insurance.
                setData(result);
                vehicleInsuranceBuyingInProgressModel.setData(false);
                listener.onSuccess();
            }
        }, new ValberexErrorListener() {
            @Override
            public void onErrorResponse(@Nullable VolleyError volleyError, @Nullable RequestError requestError) {
                // On failure only the flag is reset; the current data stays and BuyListener has no
                // failure method, so the caller is not told.
                vehicleInsuranceBuyingInProgressModel.setData(false);
            }
        }));
    }
}
