/*
 * Shows a contact form for name, e-mail and message and reports each step of sending back to the
 * user. The send button hands the three field texts to the listener given at construction. The
 * presenter calls prefill the name and e-mail and switch the send area between its two children
 * while sending. They also show toasts for success, failure and the no-vehicle case.
 */
package com.valberex.architecture.view.support;

import android.content.Context;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.fragment.ContactSupportViewListener;
import com.valberex.architecture.component.user.fragment.ContactSupportViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * The in-app contact form: name, e-mail and message, sent to support as an error report.
 */
public class ContactSupportView extends BaseView implements ContactSupportViewPresenter {

    Toolbar toolbar;
    EditText etName;
    EditText etEmail;
    EditText etMessage;
    ViewFlipper vfSend;

    private final ContactSupportViewListener listener;

    public ContactSupportView(Context context, ContactSupportViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
    }

    void bSendClicked() {
        // The texts are passed as they are, with no trimming or checks; empty fields reach the
        // listener as empty strings.
        listener.onSendMessageClicked(etName.getText().toString(), etEmail.getText().toString(),
                etMessage.getText().toString());
    }

    @Override
    public void setUserName(String name) {
        etName.setText(name);
    }

    @Override
    public void setUserEmail(String email) {
        etEmail.setText(email);
    }

    @Override
    public void showSendingMessage() {
        // Child 1 of vfSend is shown while a message is sending; child 0 is shown otherwise.
        vfSend.setDisplayedChild(1);
    }

    @Override
    public void showMessageSent() {
        vfSend.setDisplayedChild(0);
        // Only the message is cleared; name and e-mail stay filled for the next message.
        etMessage.setText("");
        showToast(R.string.text_message_sent);
    }

    @Override
    public void notifySendingFailed(RequestError requestError) {
        // The message stays in its field, so it can be sent again.
        vfSend.setDisplayedChild(0);
        showRequestErrorToast(requestError, "Contact Support");
    }

    @Override
    public void notifyNoVehicle() {
        showToast(R.string.err_contact_support_no_vehicle);
    }
}
