/*
 * Shows events in a swipe-to-refresh list, with a drawer on the end side that holds friends. User
 * actions go to an EventsViewListener. The presenter pushes data, refresh state and error notices
 * through the EventsViewPresenter methods. afterViews needs the view and adapter fields already
 * set. Reaching the bottom of the list asks the listener for more, and while more exist the
 * adapter shows a loading row.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.component.events.fragment.EventsViewListener;
import com.valberex.architecture.component.events.fragment.EventsViewPresenter;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.view.BaseView;

import java.util.List;

public class EventsView extends BaseView implements SwipeRefreshLayout.OnRefreshListener,
        EventsViewPresenter {

    /**
     * Receives refresh, paging, event selection and friends-panel requests. It is fixed at
     * construction.
     */
    private final EventsViewListener listener;

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    SwipeRefreshLayout listContainer;
    ListView listView;
    View bFriends;
    FrameLayout eventsViewSecondaryFragmentHolder;

    EventsAdapter eventsAdapter;

    public EventsView(Context context, EventsViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(eventsAdapter);

        listContainer.setOnRefreshListener(this);
        listContainer.setColorSchemeResources(R.color.secondary_theme_color);

        // The back handler closes the end drawer if it is open and returns true to report the
        // press as handled. Otherwise it returns false.
        setupSimpleToolbar(
                toolbar,
                getResources().getDrawable(R.drawable.ic_back),
                () -> {
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                        return true;
                    }
                    return false;
                });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Each time the user starts dragging the drawer, the listener is asked to put
                // friends into friendsFragmentContainer, so the content is requested before the
                // drawer opens.
                if (newState == DrawerLayout.STATE_DRAGGING)
                    listener.onFriendsViewRequested(R.id.friendsFragmentContainer);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // Every child added to or removed from the secondary holder calls
        // updateFriendsMenuItemState.
        eventsViewSecondaryFragmentHolder.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        updateFriendsMenuItemState();
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        updateFriendsMenuItemState();
                    }
                });
    }

    /**
     * Toggles the end drawer. Friends are requested before the drawer opens, which matches the
     * path for dragging it open.
     */
    void bFriendsClicked() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            listener.onFriendsViewRequested(R.id.friendsFragmentContainer);
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    void listViewItemClicked(Event event) {
        listener.onEventSelected(event);
    }

    private void updateFriendsMenuItemState() {
    }

    @Override public void onRefresh() {
        listener.onRefresh();
    }

    @Override public void setRefreshing() {
        // Posted to the view's queue, so the spinner is turned on after pending work. Turning it
        // off below happens immediately.
        listContainer.post(() -> listContainer.setRefreshing(true));
    }

    @Override public void setNotRefreshing() {
        listContainer.setRefreshing(false);
    }

    @Override public void setData(List<Event> events, boolean hasMore) {
        eventsAdapter.setData(events, hasMore);
    }

    @Override public void notifyRequestFailed(RequestError requestError, String additionalInfo) {
        showRequestErrorToast(requestError, additionalInfo);
    }

    @Override public void notifyNoInternetConnection() {
        notifyShort(R.string.err_no_internet_connection);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                       int totalItemCount) {
            // With no rows, 0 + 0 == 0 would count as reaching the end, so an empty list never
            // asks for more.
            if (totalItemCount == 0)
                return;

            // For example, with 20 rows, the first visible at 12 and 8 visible, 12 + 8 = 20 calls
            // onLastItemVisible. This repeats on every scroll callback while the last row stays
            // visible.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                listener.onLastItemVisible();
            }
        }
    };
}
