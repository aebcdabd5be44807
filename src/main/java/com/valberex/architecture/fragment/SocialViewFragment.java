/*
 * Shows the events feed and lays secondary screens over it through the child fragment manager. The
 * inherited onCreate finds or adds the EventsFragment controller under EVENTS_FRAGMENT_TAG, and
 * createView builds EventsView around it, so the controller exists before the view does. Message
 * details are stacked in a fixed holder with a back stack entry. The friends list and the connect
 * screen go into a container id the caller passes, and each is guarded by a tag lookup, so a
 * repeated call adds nothing. messageDetailsUrl is read only once the view exists, so it must be
 * set before then.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.fragment.EventsFragment;
import com.valberex.architecture.component.events.fragment.EventsFragment_;
import com.valberex.architecture.component.events.fragment.FriendsFragment_;
import com.valberex.architecture.view.event.EventsView_;

/**
 * The events overlay: the feed, with a message opened over it, and the friends list (or, without
 * a Facebook connection, the connect screen) in the container the feed names.
 */
public class SocialViewFragment extends SimpleViewFragment<EventsFragment> {
    /**
     * Each tag must differ from the others, since the show methods look children up by tag to
     * avoid duplicates and to find the connect screen.
     */
    private static final String EVENTS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SocialViewFragment.EVENTS_FRAGMENT_TAG";
    private static final String MESSAGE_DETAILS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SocialViewFragment.MESSAGE_DETAILS_FRAGMENT_TAG";
    private static final String FRIENDS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SocialViewFragment.FRIENDS_FRAGMENT_TAG";
    private static final String CONNECT_FACEBOOK_FRAGMENT_TAG = "com.valberex.architecture.fragment.SocialViewFragment.CONNECT_FACEBOOK_FRAGMENT_TAG";

    /**
     * Set from the fragment arguments by SocialViewFragment_ before onCreate; null means there is
     * no message to open.
     */
    String messageDetailsUrl;

    @Override
    protected EventsFragment createMainFragment() {
        return EventsFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return EVENTS_FRAGMENT_TAG;
    }

    @Override
    protected View createView(Context context) {
        return EventsView_.build(getContext(), fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened from a notification: the message shows over the feed once.
        if (savedInstanceState == null && messageDetailsUrl != null) {
            showMessageDetailsViewFragment(messageDetailsUrl);
        }
    }

    public void showMessageDetailsViewFragment(String messageDetailsUrl) {
        // Adds rather than replaces, so the feed stays beneath. Back pops the entry and plays the
        // last two animations. There is no tag check here, so each call stacks another copy.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.eventsViewSecondaryFragmentHolder, MessageDetailViewFragment_.builder().messageDetailUrl(messageDetailsUrl).build(), MESSAGE_DETAILS_FRAGMENT_TAG)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    public void showFriendsFragment(int containerId) {
        if (isFragmentWithTagAdded(FRIENDS_FRAGMENT_TAG)) {
            return;
        }
        // The friends list replaces the connect screen once Facebook is connected.
        androidx.fragment.app.Fragment connect = getChildFragmentManager().findFragmentByTag(CONNECT_FACEBOOK_FRAGMENT_TAG);
        // The removal and the add share one transaction, so the connect screen goes out as the
        // friends list comes in.
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (connect != null) {
            transaction.remove(connect);
        }
        transaction.add(containerId, FriendsFragment_.builder().build(), FRIENDS_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public void showConnectFacebookFragment(int containerId) {
        if (isFragmentWithTagAdded(CONNECT_FACEBOOK_FRAGMENT_TAG)) {
            return;
        }
        // Not put on the back stack, so Back does not remove it; showFriendsFragment takes it out
        // instead.
        getChildFragmentManager().beginTransaction()
                .add(containerId, FacebookConnectViewFragment_.builder().build(), CONNECT_FACEBOOK_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }
}
