/*
 * Shows one manufacturer message and reports user actions to its listener. The presenter first
 * calls showProgress to flip to the loading child, then showMessageDetails to fill in the texts.
 * That flips back to the content child and calls onMessageDisplayed. A failed request only shows a
 * short notice and leaves the flipper as it is.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.domain.Message;
import com.valberex.architecture.component.events.fragment.MessageDetailViewListener;
import com.valberex.architecture.component.events.fragment.MessageDetailViewPresenter;
import com.valberex.architecture.view.BaseView;

import java.util.Date;

/**
 * A manufacturer's message: title, date, text and, when it has one, a link button.
 */
public class MessageDetailView extends BaseView implements MessageDetailViewPresenter {

    /**
     * Set once in the constructor and used for both the link click and the displayed notice.
     */
    private final MessageDetailViewListener listener;

    Toolbar toolbar;
    ViewFlipper vfMessage;
    TextView tvMessageTitle;
    TextView tvMessageDate;
    TextView tvMessageText;
    Button bHyperlink;

    public MessageDetailView(Context context, MessageDetailViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // Runs after the views are bound, since it needs the toolbar, and sets the back icon on
        // it.
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
    }

    void bHyperlinkClicked() {
        listener.onHyperlinkClicked();
    }

    @Override
    public void showProgress() {
        // Child 1 of vfMessage is the loading view and child 0 is the message content.
        vfMessage.setDisplayedChild(1);
    }

    @Override
    public void showMessageDetails(Message message) {
        tvMessageTitle.setText(message.getTitle());
        tvMessageDate.setText(Utils.getOurCoolTimeString(getContext(), new Date(message.getTimestamp())));
        tvMessageText.setText(message.getText());
        // The button is shown only when a hyperlink exists and has a URL; any other case hides it.
        if (message.getHyperlink() != null && message.getHyperlink().getUrl() != null) {
            // Uses the link's text as the label, falling back to its URL. For example, with no
            // text and a URL present, the button shows the URL itself.
            bHyperlink.setText(message.getHyperlink().getText() != null ? message.getHyperlink().getText() : message.getHyperlink().getUrl());
            bHyperlink.setVisibility(View.VISIBLE);
        } else {
            bHyperlink.setVisibility(View.GONE);
        }
        vfMessage.setDisplayedChild(0);
        // The listener is told only after the content is filled in and visible.
        listener.onMessageDisplayed();
    }

    @Override
    public void notifyRequestFailed() {
        notifyShort(R.string.text_message_failed);
    }
}
