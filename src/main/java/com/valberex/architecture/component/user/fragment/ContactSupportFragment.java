/*
 * A support-form controller. After injection it fills in the user's name and email. When the user
 * sends, it posts an ErrorReport to the paired vehicle's "errorreport" link on the shared Volley
 * queue. Progress, success and failure are all reported through the presenter.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.domain.ErrorReport;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

public class ContactSupportFragment extends
        BaseControllerFragment<Object, ContactSupportViewPresenter> implements ContactSupportViewListener {

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    UserModel userModel;

    UserVehicleModel userVehicleModel;

    @Override
    protected void afterInject() {
        super.afterInject();
        // Requires user data to be present at injection time, because getData() is dereferenced
        // directly.
        getPresenter().setUserName(userModel.getData().getName());
        getPresenter().setUserEmail(userModel.getData().getEmail());
    }


    @Override
    protected void bindModels() {
    }

    @Override
    public void onSendMessageClicked(String name, String email, String message) {
        // The report goes to the paired vehicle's link, so without a vehicle there is nowhere to send it.
        if (!userVehicleModel.isDataAvailable()) {
            getPresenter().notifyNoVehicle();
            return;
        }

        // The sending state is shown only after the vehicle check passes, so the no-vehicle case
        // never shows it.
        getPresenter().showSendingMessage();

        // ErrorReport takes message, name and email, in a different order from this method's
        // parameters.
        PostRequest<ErrorReport> request = new PostRequest<ErrorReport>(
                userVehicleModel.getData().getLink("errorreport"),
                new ErrorReport(message,name,email),
                ErrorReport.class,
                headerHelper.getHeaders(),
                ignored -> {
                    // The answer can come after the form is closed.
                    if (getPresenter() != null) {
                        getPresenter().showMessageSent();
                    }
                },
                (error, requestError) -> {
                    if (getPresenter() != null) {
                        getPresenter().notifySendingFailed(requestError);
                    }
                }
        );
        // The request runs asynchronously, and no reference to it is kept.
        volleyHandler.getRequestQueue().add(request);


    }
}
