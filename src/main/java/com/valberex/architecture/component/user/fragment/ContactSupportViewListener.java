/*
 * Callback the contact-support form uses to pass name, email and message.
 */
package com.valberex.architecture.component.user.fragment;

public interface ContactSupportViewListener {
    void onSendMessageClicked(String name, String email, String message);
}
