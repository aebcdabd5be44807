/*
 * Shows a user's friends as a simple text list with an empty-state label and a progress bar. The
 * presenter calls these methods. showFriends rebuilds the list each time, while showLoading and
 * hideLoading only toggle the progress bar. That means showFriends does not hide the bar itself.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.component.events.domain.Friend;
import com.valberex.architecture.component.events.fragment.FriendsViewPresenter;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends list shown in the events screen's end drawer.
 */
public class FriendsView extends BaseView implements FriendsViewPresenter {

    ListView lvFriends;
    TextView tvNoFriends;
    ProgressBar pbFriends;

    public FriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showFriends(List<Friend> friends) {
        List<String> names = new ArrayList<>();
        // A null list is treated like an empty one: it leaves names empty, so the no-friends text
        // appears.
        if (friends != null) {
            for (Friend friend : friends) {
                names.add(friend.getName());
            }
        }
        // Each call installs a new adapter over the names gathered above, replacing what was shown
        // before. For example, two friends give two rows.
        lvFriends.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // Visible only when there are no names. With two friends it is GONE; with null or an empty
        // list it is VISIBLE.
        tvNoFriends.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        pbFriends.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        pbFriends.setVisibility(View.GONE);
    }

    @Override
    public void notifyRequestFailed(RequestError requestError) {
        // Request errors appear only as a toast; the list and the progress bar stay as they were.
        showRequestErrorToast(requestError, null);
    }
}
