/*
 * Checks with the backend whether the user has terms and conditions still to accept, and if so
 * shows a dialog that cannot be dismissed without answering, then posts the user's answer back. A
 * call to showTermsIfRequired starts a GET through getTermsStatus, whose result goes to a
 * TermsStatusCallback. When agreement is needed, showTermsDialog shows the terms link, and its
 * TermsCallback sends the answer through userAcknowledgedTerms. The version from the status
 * response is kept through these callbacks so that the answer is posted for the same version that
 * was shown. Requests go on the VolleyHandler queue with HeaderHelper headers, and every outcome
 * is logged through Utils.
 */
package com.valberex.architecture.component.terms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.BuildConfig;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class TermsHelper {
    /**
     * The caller learns which way things went: showedTerms is called just before the dialog opens,
     * and didNotShowTerms is called when the status check finds nothing to accept or the request
     * fails.
     */
    public void showTermsIfRequired(Context context,
        VolleyHandler volleyHandler,
        HeaderHelper headerHelper,
        String userId,
        String appKey,
        ShowedTermsListener showedTermsListener) {
        getTermsStatus(volleyHandler, headerHelper,
                userId,
                appKey,
                new TermsStatusCallback() {
                    @Override
                    public void termsRequireAgreement(TnCStatus response) {
                        Utils.logEvent("terms_and_conditions_opened", null);
                        // The listener is told before the dialog is built, so it hears about the
                        // dialog even though the user's answer arrives later.
                        showedTermsListener.showedTerms();
                        showTermsDialog(
                                context,
                                response.url, new TermsCallback() {
                                    @Override
                                    public void agreed() {
                                        Utils.logEvent("terms_and_conditions_agreed", null);
                                        // The version comes from the status response that produced
                                        // this dialog, so the agreement is recorded against that
                                        // exact version and not a newer one.
                                        userAcknowledgedTerms(volleyHandler, headerHelper, userId, appKey, true, response.version);
                                    }

                                    @Override
                                    public void reject() {
                                        Utils.logEvent("terms_and_conditions_disagreed", null);
                                        // A rejection uses the same agree endpoint as an
                                        // acceptance, with value false in the body instead of
                                        // true.
                                        userAcknowledgedTerms(volleyHandler, headerHelper, userId, appKey, false,response.version);
                                    }
                                }
                        );
                    }

                    @Override
                    public void termsDoNotRequireAgreement() {
                        showedTermsListener.didNotShowTerms();
                        Utils.logd("Terms do not require a response");
                    }
                }
        );
    }

    private void getTermsStatus(VolleyHandler volleyHandler,
            HeaderHelper headerHelper,
            String userId,
            String appKey,
            TermsStatusCallback termsStatusCallback) {
        // The anonymous subclass keeps the generic type information that Gson needs to parse the
        // response into TnCStatus.
        TypeToken<TnCStatus> responseBodyType = new TypeToken<TnCStatus>() {
        };
        volleyHandler.getRequestQueue()
                .add(
                        new GetRequest<>(
                                getTermsStatusLink(userId, appKey),
                                responseBodyType,
                                headerHelper.getHeaders(),
                                response -> {
                                    // Only version decides the outcome, and url is not checked. A
                                    // null response or one without a version counts as nothing to
                                    // accept.
                                    if (response != null && response.version != null) {
                                        termsStatusCallback.termsRequireAgreement(response);
                                    } else {
                                        termsStatusCallback.termsDoNotRequireAgreement();
                                    }
                                },
                                (volleyError, requestError) -> {
                                        // A failed status check is treated the same as having
                                        // nothing to accept, so the caller carries on without a
                                        // dialog.
                                        Utils.loge("showTermsIfRequired: " + requestError);
                                        termsStatusCallback.termsDoNotRequireAgreement();
                                }
                        )
                );
    }

    private void userAcknowledgedTerms(VolleyHandler volleyHandler,
        HeaderHelper headerHelper,
        String userId, String appKey, boolean agreed, String version) {
        // The body is a single field, for example {"value":true} for agree or {"value":false} for
        // reject.
        JsonObject body = new JsonObject();
        body.addProperty("value", agreed);
        volleyHandler.getRequestQueue()
                .add(
                        new PostRequest<>(
                                getTermsAgreeDisagreeLink(userId, version, appKey),
                                body,
                                TnCResponse.class,
                                headerHelper.getHeaders(),
                                response -> {
                                        // The result is only logged, and no callback reports it
                                        // back to showTermsIfRequired's caller.
                                        Utils.logd("userAcknowledgedTerms: " + response);

                                },
                                (volleyError, requestError) -> {
                                       // A failed acknowledgment is only logged, and the request
                                       // is not sent again.
                                       Utils.loge("userAcknowledgedTerms: " + requestError);

                                }
                        )
                );
    }

    @SuppressLint("SetTextI18n")
    private void showTermsDialog(Context context,
            String termsAgreementUrl,
            TermsCallback termsCallback) {

        // The message view is built in code so that the URL can be made into a clickable link
        // inside the dialog.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int paddingInPx = Math.round(Utils.dpToPx(context, 16));
        textView.setPadding(paddingInPx,paddingInPx,paddingInPx,paddingInPx);

        // The URL is appended after a space so that Linkify can find it and turn it into a link
        // span. Without LinkMovementMethod, tapping that span would not open it.
        SpannableString text = new SpannableString(context.getText(R.string.terms_message) + " " + termsAgreementUrl);
        Linkify.addLinks(text, Linkify.WEB_URLS);

        textView.setText(text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(context)
                .setTitle(R.string.terms_title)
                .setView(textView)
                .setCancelable(false)
                .setPositiveButton(R.string.terms_accept, (dialogInterface, i) -> {
                    termsCallback.agreed();
                })
                .setNegativeButton(R.string.terms_reject, (dialogInterface, i) -> {
                    termsCallback.reject();
                })
                .show();
    }

    private String getTermsStatusLink(String userId, String appKey) {
        // With userId "u1" and appKey "k", this gives BACKEND_URL +
        // "/userapi/v1/user/u1/terms-and-conditions/latest-not-agreed?apiKey=k". The values are
        // joined as they are, without URL encoding.
        return BuildConfig.BACKEND_URL + "/userapi/v1/user/" +
                userId +
                "/terms-and-conditions/latest-not-agreed?apiKey=" +
                appKey;
    }

    private String getTermsAgreeDisagreeLink(String userId,
            String version,
            String appKey) {
        // With version "3", this gives BACKEND_URL +
        // "/userapi/v1/user/u1/terms-and-conditions/3/agree?apiKey=k". The same link is used for
        // both agree and reject.
        return BuildConfig.BACKEND_URL + "/userapi/v1/user/" + userId +
                "/terms-and-conditions/" + version + "/agree"  + "?apiKey=" + appKey;
    }

    /**
     * Gson fills these fields by name from the status response. A non-null version is what marks
     * agreement as required.
     */
    static class TnCStatus {
        String url;
        String version;
    }

    /**
     * This is the parse target for the acknowledgment response, and the result is only logged.
     */
    static class TnCResponse {
        long id;
        String termsAndConditions;
        long userId;
        boolean termsAgreed;
        long timeStamp;
    }

    interface TermsStatusCallback {
        void termsRequireAgreement(TnCStatus response);

        void termsDoNotRequireAgreement();
    }

    interface TermsCallback {
        void agreed();

        void reject();
    }

    /**
     * This is the only public callback type, used by callers to learn whether the dialog was
     * shown.
     */
    public interface ShowedTermsListener {
        void showedTerms();
        void didNotShowTerms();
    }
}
