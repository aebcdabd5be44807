/*
 * Runs the insurance purchase as a three-step screen: package selection, a details form, and an
 * optional card form. currentView records the step so that onUpClicked can go back one step at a
 * time. Binders registered in bindModels redraw packages, user and vehicle info, the button that
 * follows the details form, and a progress indicator from the shared models. When no card is
 * needed, the selected package is bought directly. Otherwise afterInject sets up a default
 * EveryPay instance whose custom steps fetch merchant parameters over Volley and buy the package
 * with the returned token. A purchase success arrives in buyListener; an EveryPay step failure
 * clears the progress flag and reports the error.
 */
package com.valberex.architecture.component.insurance.fragment.purchasing;

import androidx.annotation.Nullable;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valberex.architecture.R;
import com.valberex.architecture.component.insurance.model.SelectedInsurancePackageModel;
import com.valberex.architecture.component.insurance.model.VehicleInsuranceBuyingInProgressModel;
import com.valberex.architecture.component.insurance.model.VehicleInsuranceModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.ValberexErrorListener;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.view.insurance.InsurancePurchasingView;
import com.everypay.sdk.EveryPay;
import com.everypay.sdk.EveryPayListener;
import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.api.responsedata.MerchantParamsResponseData;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.inter.MerchantParamsListener;
import com.everypay.sdk.inter.MerchantPaymentListener;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.steps.MerchantParamsStep;
import com.everypay.sdk.steps.MerchantPaymentStep;
import com.everypay.sdk.steps.StepType;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Insurance purchasing flow: package selection, details form and, when required, card details
 * paid through EveryPay.
 */
@EFragment(R.layout.view_insurance_purchasing)
public class InsurancePurchasingFragment extends BaseControllerFragment<InsurancePurchasingFragmentListener, InsurancePurchasingFragmentPresenter> implements InsurancePurchasingViewListener, EveryPayListener {

    @Bean
    UserModel userModel;
    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    UserVehicleModel userVehicleModel;
    @Bean
    VehicleInsuranceModel vehicleInsuranceModel;
    /**
     * The boolean in this model drives progressBinder. It is set to true when the card payment
     * starts, and within this class only stepFailure sets it back to false.
     */
    @Bean
    VehicleInsuranceBuyingInProgressModel insuranceBuyingInProgressModel;
    /**
     * The package currently picked. Both the pay-now button and the buy calls read its id, so it
     * must be set before onDetailsFilled or the payment step runs.
     */
    @Bean
    SelectedInsurancePackageModel selectedInsurancePackageModel;

    @Bean
    HeaderHelper headerHelper;
    @Bean
    VolleyHandler volleyHandler;

    private final int CONTENT_VIEW_PACKAGE_SELECTION = 0;
    private final int CONTENT_VIEW_DETAILS = 1;
    private final int CONTENT_VIEW_CARD_INFO = 2;

    /**
     * Starts at package selection. onPackageChosen, onDetailsFilled and onUpClicked move it, and
     * onUpClicked relies on it to decide the target step.
     */
    private int currentView = CONTENT_VIEW_PACKAGE_SELECTION;

    private ObservableListener progressBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (insuranceBuyingInProgressModel.getData())
                getPresenter().showBuyingProgress();
            else
                getPresenter().hideBuyingProgress();
        }
    };

    /**
     * The card path is the default: the payment-details button is shown unless insurance data
     * exists and says card details are not required.
     */
    private ObservableListener paymentDetailsNeededBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleInsuranceModel.isDataAvailable() && !vehicleInsuranceModel.getData().isCardDetailsRequired())
                getPresenter().showPayNowButtonAfterDetailsForm(selectedInsurancePackageModel.getData());
            else
                getPresenter().showPaymentDetailsButtonAfterDetailsForm();
        }
    };

    /**
     * With no user data, empty strings clear the fields instead of leaving stale values.
     */
    private ObservableListener userInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userModel.isDataAvailable())
                getPresenter().showUserInfo(userModel.getData().getName(), userModel.getData().getEmail());
            else
                getPresenter().showUserInfo("", "");
        }
    };

    private ObservableListener packageInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleInsuranceModel.isDataAvailable()) {
                getPresenter().showPackages(vehicleInsuranceModel.getData().getAvailablePackages(), selectedInsurancePackageModel.getData());
            }
        }
    };

    private ObservableListener userVehicleInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userVehicleModel.isDataAvailable())
                getPresenter().showVehicleInfo(userVehicleModel.getData().getName(), userVehicleModel.getData().getChipId());
            else
                getPresenter().showVehicleInfo("", "");
        }
    };

    @Override
    protected void bindModels() {
        // This overload takes the listener first and then one or more models; a change in either
        // model redraws the package list.
        bind(packageInfoBinder, vehicleInsuranceModel, selectedInsurancePackageModel);
        bind(userVehicleInfoBinder, userVehicleModel);
        bind(userInfoBinder, userModel);
        bind(paymentDetailsNeededBinder, vehicleInsuranceModel, selectedInsurancePackageModel);
        bind(insuranceBuyingInProgressModel, progressBinder);
    }

    @AfterViews
    public void afterViews() {
        ((InsurancePurchasingView) getView()).setListener(this);
    }

    @Override
    public void onInfoCompleted(Card card, String cardholderName) {
        Log.i("HelloWorld", "PaymentFormFragment.onInfoCompleted() called");

        // Passes this fragment as the EveryPay listener, so the step callbacks below are called on
        // it. The progress flag is raised immediately after the flow starts.
        EveryPay.getDefault().startFullPaymentFlow("", card, cardholderName, this, "EUR3D1");

        insuranceBuyingInProgressModel.setData(true);
    }

    @Override
    public void onPackageChosen() {
        currentView = CONTENT_VIEW_DETAILS;
        getPresenter().showDetailsForm();
    }

    /**
     * This calls getData directly, so insurance data must already be loaded. Without card details,
     * the buy goes through with a null token, and the result arrives in buyListener.
     */
    @Override
    public void onDetailsFilled() {
        if (vehicleInsuranceModel.getData().isCardDetailsRequired()) {

            currentView = CONTENT_VIEW_CARD_INFO;
            getPresenter().showCardDetailsForm();
        } else {
            vehicleInsuranceModel.buy(selectedInsurancePackageModel.getData().getId(), null, buyListener);
        }
    }

    /**
     * Example: index 1 stores the second available package. An index outside the list makes
     * List.get throw.
     */
    @Override
    public void onPaymentPackageSelected(int index) {
        selectedInsurancePackageModel.setData(vehicleInsuranceModel.getData().getAvailablePackages().get(index));
    }

    /**
     * Pops the parent's child back stack, which removes the entry InsuranceFragment added for this
     * fragment with addToBackStack.
     */
    @Override
    public void onPurchaseConfirmationClicked() {
        getParentFragment().getChildFragmentManager().popBackStack();
    }

    /**
     * Example: on the card form, up moves to the details form and returns true. On package
     * selection it returns false, so the caller handles up itself.
     */
    public boolean onUpClicked() {
        switch (currentView) {
            case CONTENT_VIEW_PACKAGE_SELECTION: {
                return false;
            }
            case CONTENT_VIEW_DETAILS: {
                currentView = CONTENT_VIEW_PACKAGE_SELECTION;
                getPresenter().showPackageView();
                return true;
            }
            case CONTENT_VIEW_CARD_INFO: {
                currentView = CONTENT_VIEW_DETAILS;
                getPresenter().showDetailsForm();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void stepStarted(StepType step) {
        Log.i("HelloWorld", "InsuranceFragment.stepStarted() called with: step = [" + step.toString() + "]");
    }

    @Override
    public void stepSuccess(StepType step) {
        Log.i("HelloWorld", "InsuranceFragment.stepSuccess() called with: step = [" + step.toString() + "]");
    }

    /**
     * Only logs here; the purchase outcome is shown through buyListener instead.
     */
    @Override
    public void fullSuccess(MerchantPaymentResponseData responseData) {
        Log.i("HelloWorld", "InsuranceFragment.fullSuccess() called with: responseData = [" + responseData.status + "]");
    }

    /**
     * Reports the error message to the presenter and clears the progress flag, which hides the
     * progress indicator through progressBinder.
     */
    @Override
    public void stepFailure(StepType step, EveryPayError errorMessage) {
        Log.i("HelloWorld", "InsuranceFragment.stepFailure() called with: step = [" + step.toString() + "], errorMessage = [" + errorMessage.getMessage() + "]");

        getPresenter().notifyPaymentError(errorMessage.getMessage());
        insuranceBuyingInProgressModel.setData(false);
    }

    /**
     * EveryPay calls this step to get merchant parameters. It posts to the user API context's
     * payment_params link with the shared headers and passes the parsed MerchantParamsResponseData
     * back to the SDK.
     */
    public class MyMerchantParamsStep extends MerchantParamsStep {

        @Override
        public void run(String s, EveryPay everyPay, String s1, String s2, final MerchantParamsListener merchantParamsListener) {
            PostRequest merchantParamsRequest = new PostRequest(
                    userApiContextModel.getData().getLink("payment_params"),
                    null,
                    MerchantParamsResponseData.class,
                    headerHelper.getHeaders(),
                    new Response.Listener<MerchantParamsResponseData>() {
                        @Override
                        public void onResponse(MerchantParamsResponseData response) {
                            merchantParamsListener.onMerchantParamsSucceed(response);
                        }
                    },
                    new ValberexErrorListener() {
                        @Override
                        public void onErrorResponse(@Nullable VolleyError error, @Nullable RequestError valberexError) {
                            // A RequestError keeps its status code and message in the
                            // EveryPayError; without one, a default EveryPayError is reported.
                            if (valberexError != null) {
                                merchantParamsListener.onMerchantParamsFailure(new EveryPayError(valberexError.getStatusCode(), valberexError.getMessage()));
                            } else {
                                merchantParamsListener.onMerchantParamsFailure(new EveryPayError());
                            }
                        }
                    });
            volleyHandler.getRequestQueue().add(merchantParamsRequest);

        }
    }

        /**
         * EveryPay calls this step with the card token. The step buys the selected package with
         * that token and then signals success to the SDK straight away, with null response data,
         * without waiting for the buy result.
         */
        public class MyMerchantPaymentStep extends MerchantPaymentStep {

            @Override
            public void run(String s, EveryPay everyPay, String s1, EveryPayTokenResponseData response, MerchantPaymentListener merchantPaymentListener) {
                Log.i("HelloWorld", "MyMerchantPaymentStep.run() called");
                vehicleInsuranceModel.buy(selectedInsurancePackageModel.getData().getId(), response.getToken(), buyListener);
                merchantPaymentListener.onMerchantPaymentSucceed(new MerchantPaymentResponseData(null));
            }
        }

    /**
     * Builds the EveryPay instance with both custom steps and makes it the default. This must
     * happen before onInfoCompleted, which calls EveryPay.getDefault.
     */
    @Override
    protected void afterInject() {
        super.afterInject();

        // Set up EveryPay with the merchant steps and endpoints
        EveryPay.with(getContext())
                .setMerchantPaymentStep(new MyMerchantPaymentStep())
                .setMerchantParamsStep(new MyMerchantParamsStep())
                .setEverypayApiBaseUrl("https://gw-demo.every-pay.com/")
                .setMerchantApiBaseUrl("https://igwshop-demo.every-pay.com/")
                .setEveryPayHost("gw-demo.every-pay.com")
                .build("2")
                .setDefault();
    }

    /**
     * Serves both the direct no-card purchase and the token purchase from MyMerchantPaymentStep;
     * on success it shows the success dialog.
     */
    private VehicleInsuranceModel.BuyListener buyListener = new VehicleInsuranceModel.BuyListener() {
        @Override
        public void onSuccess() {
            getPresenter().showBuyingSuccessDialog();
        }
    };

    protected void setTopicListeners() {

    }
}
