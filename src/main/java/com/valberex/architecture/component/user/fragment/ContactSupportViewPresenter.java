package com.valberex.architecture.component.user.fragment;

public interface ContactSupportViewPresenter {
    void setUserName(String name);

    void setUserEmail(String email);

    void showSendingMessage();
}
