/*
 * Tests the social screens against the backend reached through SocialTestSupport: the paged events
 * feed, a message's detail view and the friends list. Each test sets Host.content and builds Host,
 * which adds that fragment to a plain FrameLayout. Host records each listener call as a string
 * instead of navigating. setUp signs an account in before each test and tearDown signs it out
 * after. Each test posts its own messages or creates its own accounts on the backend before
 * opening a screen.
 */
package com.valberex.architecture.component.events;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.fragment.EventsFragment;
import com.valberex.architecture.component.events.fragment.EventsFragmentListener;
import com.valberex.architecture.component.events.fragment.EventsFragment_;
import com.valberex.architecture.component.events.fragment.FriendsFragment_;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.MessageDetailViewFragment_;
import com.valberex.architecture.view.event.EventsView;
import com.valberex.architecture.view.event.EventsView_;
import com.valberex.stub.backend.UserApi;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.valberex.architecture.component.events.SocialTestSupport.account;
import static com.valberex.architecture.component.events.SocialTestSupport.await;
import static com.valberex.architecture.component.events.SocialTestSupport.signIn;
import static com.valberex.architecture.component.events.SocialTestSupport.signOut;
import static com.valberex.architecture.component.events.SocialTestSupport.social;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, to undo the signIn from setUp.
        signOut(RuntimeEnvironment.getApplication());
    }

    /** Hosts one fragment and records what the events screen asks its host for. */
    public static class Host extends AppCompatActivity implements EventsFragmentListener {
        /**
         * Static because Robolectric builds Host through its no-argument constructor. open sets it
         * just before building, and onCreate adds whatever it holds.
         */
        static Fragment content;
        final List<String> requests = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, as AppCompat needs its theme in place before the activity
            // builds any views.
            setTheme(R.style.Theme_Valberex);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The root gets this id so the fragment can be added to it by id below.
            root.setId(R.id.secondaryFragmentHolder);
            setContentView(root);
            // commitNow adds the fragment synchronously, so its views exist once setup() returns.
            getSupportFragmentManager().beginTransaction().add(R.id.secondaryFragmentHolder, content).commitNow();
        }

        public void onMessageDetailsViewRequested(String url) {
            // Each call is stored as a kind followed by its argument, and the tests match these
            // strings.
            requests.add("message " + url);
        }

        public void onTripDetailsViewRequested(String url) {
            requests.add("trip " + url);
        }

        public void onFriendsViewRequested(int containerId) {
            requests.add("friends");
        }

        public void onConnectFacebookViewRequested(int containerId) {
            requests.add("facebook");
        }
    }

    /** The feed as the events overlay shows it: the controller without a view, EventsView as its presenter. */
    public static class Feed extends BaseViewFragment {
        /**
         * The controller fragment; it is added without a container, and the view built in
         * createView shows its data.
         */
        EventsFragment events;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            events = EventsFragment_.builder().build();
            // Added by tag only, so this fragment has no view of its own; commitAllowingStateLoss
            // does not throw if state has already been saved.
            getChildFragmentManager().beginTransaction().add(events, "events").commitAllowingStateLoss();
        }

        @Override
        protected View createView(Context context) {
            // events is already set here, because onCreate runs before view creation in the
            // fragment lifecycle.
            return EventsView_.build(context, events);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        signIn(app);
    }

    private Host open(Fragment content) {
        Host.content = content;
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** J38: the feed comes in pages, refreshes on pull and opens a message. */
    @Test
    public void feedPagesRefreshesAndOpensAnItem() throws Exception {
        // Twelve messages: the first page shows 11 with the newest first, and the next page brings
        // the twelfth.
        for (int i = 1; i <= 12; i++) {
            social().postMessage(account.id, "News " + i, "Text " + i, null, null);
        }
        Host host = open(new Feed());
        ListView list = host.findViewById(R.id.listView);
        // The first page must hold 11 items, with the last posted, News 12, at the top.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        assertEquals("News 12", ((com.valberex.architecture.component.events.domain.Event) list.getAdapter().getItem(0)).getTitle());

        ((Feed) Host.content).events.onLastItemVisible();
        // onLastItemVisible is called on the controller directly to load the next page, which
        // holds the one remaining message.
        await(() -> list.getAdapter().getCount() == 12);

        // After a new message and a refresh, the list starts again from the first page: Latest on
        // top and 11 items, not 13.
        social().postMessage(account.id, "Latest", "Fresh", null, null);
        ((EventsView) ((Feed) Host.content).getView()).onRefresh();
        await(() -> "Latest".equals(((com.valberex.architecture.component.events.domain.Event) list.getAdapter().getItem(0)).getTitle()));
        assertEquals(11, list.getAdapter().getCount());

        // Clicking the first row must ask the host for a message at a URL ending in /messages/ and
        // a numeric id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(host.requests.get(0), host.requests.get(0).matches("message .*/messages/\\d+"));
    }

    /** J39: a message shows, is marked read on the backend, and its link opens in a browser. */
    @Test
    public void messageIsShownMarkedReadAndItsLinkOpens() throws Exception {
        long id = social().postMessage(account.id, "Recall", "Check your brakes", "Read more", "https://vendor.example/recall");
        // The detail fragment gets the full message URL, built from the backend base URL, the API
        // base path and the posted id.
        Host host = open(MessageDetailViewFragment_.builder().messageDetailUrl(SocialTestSupport.backend.baseUrl + UserApi.BASE + "/messages/" + id).build());
        TextView title = host.findViewById(R.id.tvMessageTitle);
        await(() -> "Recall".contentEquals(title.getText()));
        // Showing the message must mark it read at the backend; this is polled, as it happens
        // after the load.
        await(() -> social().isRead(id));

        host.findViewById(R.id.bHyperlink).performClick();
        // The link button must start an ACTION_VIEW intent for the link the message was posted
        // with.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example/recall", browser.getDataString());
    }

    /** J40: with Facebook connected, the friends are the other connected accounts. */
    @Test
    public void friendsListShowsConnectedAccounts() throws Exception {
        UserApi users = SocialTestSupport.backend.module(UserApi.class);
        // The friend's e-mail contains the signed-in account's id, so it differs for every
        // signed-in account.
        UserApi.Account friend = users.createAccount("Bea Friend", "bea" + account.id + "@example.org", "pw");
        friend.facebookToken = "fb-bea";
        // Both accounts get Facebook tokens on the backend's account objects directly, so both
        // count as connected.
        account.facebookToken = "fb-ann";
        Host host = open(FriendsFragment_.builder().build());
        ListView friends = host.findViewById(R.id.lvFriends);
        // The friends load in the background, so the test polls until the adapter has at least one
        // entry.
        await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            names.add((String) friends.getAdapter().getItem(i));
        }
        // The friend must be listed, and the other name checked must not appear, as the list holds
        // only other connected accounts.
        assertTrue(names.toString(), names.contains("Bea Friend"));
        assertTrue(!names.contains("Ann Rider"));
    }
}
