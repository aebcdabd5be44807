/*
 * Calls a handler makes on the contact-support view: it prefills name and email, then reports
 * sending, success, failure or no vehicle.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.network.RequestError;

public interface ContactSupportViewPresenter {
    void setUserName(String name);

    void setUserEmail(String email);

    void showSendingMessage();

    void showMessageSent();

    void notifySendingFailed(RequestError requestError);

    void notifyNoVehicle();
}
