/*
 * Reads messageDetailUrl in onCreate and passes it to a new MessageDetailFragment, unless the
 * child manager already holds one under the fixed tag; the detail view is then built around
 * whichever controller was kept.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.component.events.fragment.MessageDetailFragment;
import com.valberex.architecture.component.events.fragment.MessageDetailFragment_;
import com.valberex.architecture.view.event.MessageDetailView_;

/**
 * Hosts the message detail controller (added without a container) and gives it
 * MessageDetailView as its presenter.
 */
public class MessageDetailViewFragment extends BaseViewFragment {

    private static final String MESSAGE_DETAIL_FRAGMENT_TAG = "com.valberex.architecture.fragment.MessageDetailViewFragment.MESSAGE_DETAIL_FRAGMENT_TAG";

    /**
     * Package-visible so the subclass can fill it from the arguments before onCreate; null when no
     * URL was supplied.
     */
    String messageDetailUrl;

    private MessageDetailFragment messageDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageDetailFragment = (MessageDetailFragment) getChildFragmentManager().findFragmentByTag(MESSAGE_DETAIL_FRAGMENT_TAG);
        if (messageDetailFragment == null) {
            // The URL only matters here: a controller found by tag is reused as is and does not
            // receive the current value.
            messageDetailFragment = MessageDetailFragment_.builder().messageDetailUrl(messageDetailUrl).build();
            getChildFragmentManager().beginTransaction().add(messageDetailFragment, MESSAGE_DETAIL_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        return MessageDetailView_.build(context, messageDetailFragment);
    }
}
