// Stand-in for the EveryPay Android SDK (com.everypay.sdk), a card-billing service that cannot be reached here.
// It runs the payment flow the app starts: the app's merchant-params step, then the card token from the billing
// gateway, then the app's merchant-payment step. The gateway here declines every card (the payment stays unpaid);
// only a test may hand in a gateway of its own.
package com.everypay.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

public class EveryPay {

    /** The billing service that turns a card into a token; the stand-in's own one declines. */
    public interface Gateway {
        EveryPayTokenResponseData tokenize(Card card, MerchantParamsResponseData params, String deviceInfo) throws EveryPayError;
    }

    public static final Gateway DECLINING_GATEWAY = (card, params, deviceInfo) -> {
        throw new EveryPayError(402, "Payment declined");
    };

    /** Replaced only by tests. */
    public static Gateway gateway = DECLINING_GATEWAY;

    private static EveryPay defaultInstance;

    private final Context context;
    private final MerchantParamsStep merchantParamsStep;
    private final MerchantPaymentStep merchantPaymentStep;
    private final String everypayApiBaseUrl;
    private final String merchantApiBaseUrl;
    private final String everyPayHost;
    private final String apiVersion;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EveryPay(Builder b, String apiVersion) {
        this.context = b.context;
        this.merchantParamsStep = b.merchantParamsStep;
        this.merchantPaymentStep = b.merchantPaymentStep;
        this.everypayApiBaseUrl = b.everypayApiBaseUrl;
        this.merchantApiBaseUrl = b.merchantApiBaseUrl;
        this.everyPayHost = b.everyPayHost;
        this.apiVersion = apiVersion;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static EveryPay getDefault() {
        return defaultInstance;
    }

    public EveryPay setDefault() {
        defaultInstance = this;
        return this;
    }

    public String getEveryPayHost() {
        return everyPayHost;
    }

    /**
     * Runs the three steps in order on the main thread; each step reports start and success, and the first
     * failure ends the flow with stepFailure.
     */
    public void startFullPaymentFlow(String hmac, Card card, String deviceInfo, EveryPayListener listener, String accountName) {
        listener.stepStarted(StepType.MERCHANT_PARAMS_RETRIEVAL);
        merchantParamsStep.run(apiVersion, this, accountName, deviceInfo, new MerchantParamsListener() {
            @Override
            public void onMerchantParamsSucceed(MerchantParamsResponseData params) {
                handler.post(() -> {
                    listener.stepSuccess(StepType.MERCHANT_PARAMS_RETRIEVAL);
                    listener.stepStarted(StepType.CARD_TOKEN_RETRIEVAL);
                    EveryPayTokenResponseData token;
                    try {
                        token = gateway.tokenize(card, params, deviceInfo);
                    } catch (EveryPayError e) {
                        listener.stepFailure(StepType.CARD_TOKEN_RETRIEVAL, e);
                        return;
                    }
                    listener.stepSuccess(StepType.CARD_TOKEN_RETRIEVAL);
                    listener.stepStarted(StepType.MERCHANT_PAYMENT);
                    merchantPaymentStep.run(apiVersion, EveryPay.this, hmac, token, new MerchantPaymentListener() {
                        @Override
                        public void onMerchantPaymentSucceed(MerchantPaymentResponseData response) {
                            handler.post(() -> {
                                listener.stepSuccess(StepType.MERCHANT_PAYMENT);
                                listener.fullSuccess(response);
                            });
                        }

                        @Override
                        public void onMerchantPaymentFailure(EveryPayError error) {
                            handler.post(() -> listener.stepFailure(StepType.MERCHANT_PAYMENT, error));
                        }
                    });
                });
            }

            @Override
            public void onMerchantParamsFailure(EveryPayError error) {
                handler.post(() -> listener.stepFailure(StepType.MERCHANT_PARAMS_RETRIEVAL, error));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private MerchantParamsStep merchantParamsStep;
        private MerchantPaymentStep merchantPaymentStep;
        private String everypayApiBaseUrl;
        private String merchantApiBaseUrl;
        private String everyPayHost;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setMerchantParamsStep(MerchantParamsStep step) {
            this.merchantParamsStep = step;
            return this;
        }

        public Builder setMerchantPaymentStep(MerchantPaymentStep step) {
            this.merchantPaymentStep = step;
            return this;
        }

        public Builder setEverypayApiBaseUrl(String url) {
            this.everypayApiBaseUrl = url;
            return this;
        }

        public Builder setMerchantApiBaseUrl(String url) {
            this.merchantApiBaseUrl = url;
            return this;
        }

        public Builder setEveryPayHost(String host) {
            this.everyPayHost = host;
            return this;
        }

        public EveryPay build(String apiVersion) {
            return new EveryPay(this, apiVersion);
        }
    }
}
