/*
 * Drives password recovery through three steps: email, PIN, then new password. The email step
 * posts to the API context's passwordrecovery link; later steps post to links carried by the
 * current recovery request. Each reply goes into a shared model, and viewStateBinder, bound to
 * that model, decides from the request's links which form the presenter shows. Every request shows
 * loading until it answers. After a successful update a success screen appears and the view hides
 * itself two seconds later.
 */
package com.valberex.architecture.component.passwordrecovery;

import android.os.Handler;
import android.widget.Toast;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.passwordrecovery.domain.UserPasswordRecoveryRequest;
import com.valberex.architecture.component.passwordrecovery.model.UserPasswordRecoveryRequestModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class UserPasswordRecoveryFragment extends BaseControllerFragment<UserPasswordRecoveryFragmentListener, UserPasswordRecoveryFragmentPresenter> implements UserPasswordRecoveryViewListener {

    @Bean
    UserPasswordRecoveryRequestModel userPasswordRecoveryRequestModel;

    @Bean
    VolleyHandler volleyHandler;

    @Bean
    HeaderHelper headerHelper;

    @Bean
    UserApiContextModel userApiContextModel;

    /**
     * Created in afterInject. It runs the delayed auto-hide, which is cancelled when the model
     * empties or the view is destroyed.
     */
    private Handler handler;

    private final ObservableListener viewStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The order of checks decides the screen: no data shows the email form; a verify_pin
            // link shows the PIN form; an update_password link without a completed update shows
            // the new-password form; a completed update shows success. A request that carries both
            // links therefore shows the PIN form.
            if(!userPasswordRecoveryRequestModel.isDataAvailable()){
                // Emptying the model also cancels any auto-hide still pending from an earlier
                // success.
                handler.removeCallbacks(hideViewRunnable);
                getPresenter().showEmailEntry();
            }else if(userPasswordRecoveryRequestModel.getData().hasLink("verify_pin")){
                getPresenter().showPinEntryForm(userPasswordRecoveryRequestModel.getData().getEmail());
            }else if(userPasswordRecoveryRequestModel.getData().hasLink("update_password")
                    && !userPasswordRecoveryRequestModel.getData().isPasswordUpdatedSuccessfully()){
                getPresenter().showNewPasswordForm();
            }else if(userPasswordRecoveryRequestModel.getData().isPasswordUpdatedSuccessfully()){
                onPasswordResetSuccess();
            }
        }
    };
    /**
     * A single Runnable instance, so removeCallbacks can find the one that was posted.
     */
    private final Runnable hideViewRunnable = () -> getListener().hidePasswordRecoveryView();

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
        handler = new Handler();
        // A recovery request left in the shared model from earlier is reloaded from its self link,
        // so the flow resumes at that step.
        if(userPasswordRecoveryRequestModel.isDataAvailable()){
            getRecoveryRequest(userPasswordRecoveryRequestModel.getData().getLink("self"));
        }
    }

    private void getRecoveryRequest(String link) {
        getPresenter().showLoading();
        volleyHandler.getRequestQueue().add(new GetRequest<UserPasswordRecoveryRequest>(
                link,
                UserPasswordRecoveryRequest.class,
                headerHelper.getHeaders(),
                response -> {
                    userPasswordRecoveryRequestModel.setData(response);
                    getPresenter().hideLoading();
                },
                (error, requestError) -> {
                    // On failure the stored request is dropped rather than kept at a possibly
                    // stale step.
                    userPasswordRecoveryRequestModel.clear();
                    getPresenter().hideLoading();
                }
        ));
    }

    @Override
    protected void bindModels() {
        bind(userPasswordRecoveryRequestModel, viewStateBinder);
    }

    private void onPasswordResetSuccess() {
        getPresenter().showSuccess();
        // The success screen stays for 2000 ms before the listener hides the recovery view.
        handler.postDelayed(hideViewRunnable, 2000);
    }

    @Override
    public void onCancelClicked() {
        // Clearing before hiding means the next opening does not resume the old request in
        // afterInject.
        userPasswordRecoveryRequestModel.clear();
        getListener().hidePasswordRecoveryView();
    }

    @Override
    public void onSendPinClicked(final String emailEntered) {
        getPresenter().showLoading();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", emailEntered);
        volleyHandler.getRequestQueue().add(new PostRequest<UserPasswordRecoveryRequest>(
                userApiContextModel.getData().getLink("passwordrecovery"),
                jsonObject,
                UserPasswordRecoveryRequest.class,
                headerHelper.getHeaders(),
                response -> {
                    // A null response is treated as an invalid email: the model is untouched, so
                    // the email form stays and a toast explains why.
                    if (response != null) {
                        userPasswordRecoveryRequestModel.setData(response);
                        getPresenter().hideLoading();
                    } else {
                        getPresenter().hideLoading();
                        Toast.makeText(getContext(), R.string.err_enter_valid_email, Toast.LENGTH_LONG).show();
                    }
                },
                (error, requestError) -> {
                    getPresenter().notifyRequestFailed(requestError);
                    getPresenter().hideLoading();
                }
        ));
    }

    @Override
    public void onResetPasswordClicked(String newPassword) {
        getPresenter().showLoading();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", newPassword);
        volleyHandler.getRequestQueue().add(new PostRequest<>(
                userPasswordRecoveryRequestModel.getData().getLink("update_password"),
                jsonObject,
                null,
                headerHelper.getHeaders(),
                response -> {
                    UserPasswordRecoveryRequest userPasswordRecoveryRequest = userPasswordRecoveryRequestModel.getData();
                    // The existing request is marked as updated and set back on the model, so
                    // viewStateBinder reaches the success branch.
                    userPasswordRecoveryRequest.setPasswordUpdatedSuccessfully(true);
                    userPasswordRecoveryRequestModel.setData(userPasswordRecoveryRequest);
                    getPresenter().hideLoading();
                },
                (error, requestError) -> {
                    getPresenter().notifyRequestFailed(requestError);
                    getPresenter().hideLoading();
                }
        ));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending auto-hide so the listener is not called after the view is gone.
        handler.removeCallbacks(hideViewRunnable);
    }

    @Override
    public void onContinueClicked() {
        // Closes the view without clearing the model.
        getListener().hidePasswordRecoveryView();
    }

    @Override
    public void onSubmitPinClicked(String pinEntered) {
        getPresenter().showLoading();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", pinEntered);
        volleyHandler.getRequestQueue().add(new PostRequest<UserPasswordRecoveryRequest>(
                userPasswordRecoveryRequestModel.getData().getLink("verify_pin"),
                jsonObject,
                UserPasswordRecoveryRequest.class,
                headerHelper.getHeaders(),
                response -> {
                    // The returned request replaces the stored one, and its links decide the next
                    // form, normally the new-password form.
                    userPasswordRecoveryRequestModel.setData(response);
                    getPresenter().hideLoading();
                },
                (error, requestError) -> {
                    getPresenter().notifyRequestFailed(requestError);
                    getPresenter().hideLoading();
                }
        ));
    }
}
