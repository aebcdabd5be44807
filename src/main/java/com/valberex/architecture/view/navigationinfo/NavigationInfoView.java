/*
 * Navigation screen view that runs address search, route choice and the turn display, reporting
 * user actions to a NavigationInfoViewListener. Typing in the address box, or pressing search, is
 * debounced and sent as onAddressSearchTextChanged. Picking a suggestion calls
 * onAddressSelectedBySearch, paging between routes calls onRouteHighlighted, and button taps
 * become other listener callbacks. NavigationInfoViewPresenter calls come in the other way: they
 * switch ViewFlipper pages, fill the route pager, slide the route panel in or out, and show
 * notices and dialogs. Widget fields are bound only after construction, so afterViews is where the
 * listeners are attached.
 */
package com.valberex.architecture.view.navigationinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.map.widget.MapLocationButton;
import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewListener;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewPresenter;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.widget.ViewPagerIndicator;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.NaviArrowView;
import com.valberex.architecture.widget.NavigationProgressLine;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NavigationInfoView extends BaseView implements NavigationInfoViewPresenter, RouteDetailPagerAdapter.RouteDetailPagerAdapterListener, MapLocationButton.MapLocationButtonListener {
    private static final String PROGRESS_DIALOG_TAG_CALCULATING_ROUTE = "com.valberex.architecture.view.navigationinfo.PROGRESS_DIALOG_TAG_CALCULATING_ROUTE";
    private final NavigationInfoViewListener listener;
    /**
     * The text is read when the runnable fires, not when it is scheduled, so the listener gets the
     * latest text after the typing pause.
     */
    private final Runnable autocompleteRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onAddressSearchTextChanged(etAddress.getText().toString());
        }
    };
    /**
     * This is kept as a field so removeCallbacks can cancel a pending hide when the panel is shown
     * again.
     */
    private final Runnable hideRouteGraphRunnable = () -> this.routeGraphViewHolder.setVisibility(INVISIBLE);
    TextView tvAddress;
    ProgressBar addressAutocompleteProgress;
    NaviArrowView naviArrow;
    AutoCompleteTextView etAddress;
    TextView tvNavigationInfo;
    ViewFlipper vfToolbar;
    ViewFlipper vfRouteCalculationInfo;
    MapLocationButton mapLocationButton;
    NavigationProgressLine navigationProgressLine;
    View routeGraphViewHolder;
    ViewPager pager;
    ViewPagerIndicator pagerIndicator;
    private final FirebaseAnalytics mFirebaseAnalytics;

    public NavigationInfoView(Context context, NavigationInfoViewListener listener) {
        super(context);
        this.listener = listener;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        // Registers this view as the button's MapLocationButtonListener.
        mapLocationButton.init(this);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe reports that page's route. Setting an adapter does not fire
                // onPageSelected for page 0, which is why showRouteDetails reports the first route
                // itself.
                listener.onRouteHighlighted(getRouteDetailsByPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        etAddress.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                etAddress.showDropDown();
            }
        });

        // Returning false leaves the touch to the text view, so its normal focus and caret
        // handling still run after the dropdown opens.
        etAddress.setOnTouchListener((v, event) -> {
            etAddress.showDropDown();
            return false;
        });

        etAddress.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position i indexes the current adapter, which is the one most recently set by
            // displayAddressSuggestions.
            listener.onAddressSelectedBySearch((MyAddress) etAddress.getAdapter().getItem(i));
            mFirebaseAnalytics.logEvent("set_destination_by_address", null);
        });
    }

    private void animateRouteGraphViewVisible() {
        // Cancels any pending hide, so a panel shown within 500 ms of a hide request is not made
        // invisible just after it slides back in.
        removeCallbacks(hideRouteGraphRunnable);
        routeGraphViewHolder.setVisibility(VISIBLE);

        // The panel slides up from one panel-height below into place; for example, a 300 px panel
        // starts 300 px down and decelerates to 0 over 500 ms.
        Animation a = new TranslateAnimation(0, 0, routeGraphViewHolder.getHeight(), 0);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(500);
        routeGraphViewHolder.startAnimation(a);
    }

    private void animateRouteGraphViewGone() {

        Animation a = new TranslateAnimation(0, 0, 0, routeGraphViewHolder.getHeight());
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(500);

        removeCallbacks(hideRouteGraphRunnable);
        // The delay matches the 500 ms animation. A TranslateAnimation without fillAfter snaps
        // back when it ends, so without this hide the panel would reappear in place.
        postDelayed(hideRouteGraphRunnable, 500);

        routeGraphViewHolder.startAnimation(a);
    }

    private RouteDetails getRouteDetailsByPosition(int position) {
        // The cast holds because showRouteDetails fills the pager only with RouteInfoViewPagerItem
        // views. requireNonNull throws if no adapter has been set yet.
        return ((RouteInfoViewPagerItem) Objects.requireNonNull(((RouteDetailPagerAdapter) pager.getAdapter())).getItem(position)).getRouteDetails();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes the soft keyboard when the view leaves the window, so it does not stay open over
        // the next screen.
        Utils.hideKeyboard(getContext(), etAddress);
    }

    //region onClick methods

    @Override
    public void onStartClicked() {
        Utils.logEvent("start_navigation_button", null);
        listener.onStartClicked();
    }

    @Override
    public void showFollowButton() {
        mapLocationButton.setImageResource(R.drawable.ic_gps_selected);
    }

    @Override
    public void showUnfollowButton() {
        mapLocationButton.setImageResource(R.drawable.ic_gps_normal);
    }

    @Override
    public void notifyWaitingForLocation() {
        notifyShort(R.string.text_waiting_for_location);
    }

    void bCancelSearchClicked() {
        listener.onCancelSearchClicked();
    }

    void bExitNavigationClicked() {
        listener.onExitNavigationClicked();
    }

    void bCancelRouteCalculationClicked() {
        listener.onCancelRouteCalculationClicked();
    }
    //endregion

    //region Implemented methods of NavigationInfoViewPresenter

    @Override
    public void showAddressSearch() {
        // Child 0 of vfRouteCalculationInfo is the search page; child 1 is the destination text
        // set by showDestinationAddress.
        vfRouteCalculationInfo.setDisplayedChild(0);
    }

    @Override
    public void openKeyboard() {
        Utils.openSoftKeyboard(getContext(), etAddress);
    }

    @Override
    public void showCalculatingRouteProgress() {
        // Show and hide use the same tag, so hideCalculatingRouteProgress closes exactly this
        // dialog.
        showProgressDialog(R.string.text_calculating_route, PROGRESS_DIALOG_TAG_CALCULATING_ROUTE);
    }

    @Override
    public void hideCalculatingRouteProgress() {
        hideProgressDialog(PROGRESS_DIALOG_TAG_CALCULATING_ROUTE);
    }

    @Override
    public void showDestinationAddress(String text) {
        vfRouteCalculationInfo.setDisplayedChild(1);
        tvAddress.setText(text);
    }

    @Override
    public void showRouteDetails(List<RouteDetails> routeDetails) {

        // The keyboard is closed before the route panel slides up over the screen.
        Utils.hideKeyboard(getContext(), etAddress);

        animateRouteGraphViewVisible();

        List<BaseView> pagerItems = new ArrayList<BaseView>();
        for (RouteDetails route : routeDetails) {
            pagerItems.add(inflateNewRouteInfoViewPagerItem(route));
        }
        // Keeps every route page alive: with 3 routes the limit is 2, meaning one shown page plus
        // two offscreen. With a single route the value is 0, which ViewPager raises to its minimum
        // of 1.
        pager.setOffscreenPageLimit(routeDetails.size() - 1);
        pager.setAdapter(new RouteDetailPagerAdapter(pagerItems, this));
        // The indicator is bound after the adapter is set, so it reflects the new page count.
        pagerIndicator.setViewPager(pager);

        // Highlight the first
        listener.onRouteHighlighted(routeDetails.get(0));
    }

    @Override
    public void displayAddressSuggestions(ArrayList<MyAddress> routeSuggestions) {
        // The spinner is hidden for every answer, including null or empty. In that case the
        // previous adapter and its suggestions stay in place.
        addressAutocompleteProgress.setVisibility(GONE);
        if (routeSuggestions != null && !routeSuggestions.isEmpty()) {
            ArrayAdapter<MyAddress> aa = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, routeSuggestions);
            etAddress.setAdapter(aa);
            aa.notifyDataSetChanged();
        }
    }

    @Override
    public void hideRouteDetails() {
        animateRouteGraphViewGone();
    }


    //endregion

    @Override
    public void showNavigationInfo() {
        // vfToolbar child 1 is the toolbar used during navigation; child 0 is the
        // route-calculation toolbar.
        vfToolbar.setDisplayedChild(1);
    }

    @Override
    public void showRouteCalculationInfo() {
        vfToolbar.setDisplayedChild(0);
    }

    @Override
    public void setRouteAngle(Double routeAngle, String maneuverViewType, String maneuverViewModifier, Double roundaboutAngle, String drivingSide) {
        // intValue drops the fraction, so 45.9 becomes 45. routeAngle must be non-null or unboxing
        // throws.
        naviArrow.setAngle(routeAngle.intValue(), maneuverViewType, maneuverViewModifier, roundaboutAngle, drivingSide);
    }

    @Override
    public void setNextStreetName(String nextStreetName) {
        tvNavigationInfo.setText(nextStreetName);
    }

    @Override
    public void setPercentageToNextAdvice(float percentageToNextAdvice) {
        navigationProgressLine.setPercentage(percentageToNextAdvice);
    }

    @Override
    public void showExitNavigationConfirmationDialog() {
        // Only the Exit button calls back to the listener; Resume just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext()).setPositiveButton(R.string.btn_exit, (dialog, id) -> listener.onExitNavigationConfirmed()).setNegativeButton(R.string.btn_resume, (dialog, id) -> {
            // Do nothing
        });
        styleAndShowDialog(getContext(), alertDialogBuilder, getResources().getString(R.string.title_exit_navigation));
    }

    //region Notifications

    @Override
    public void notifyLocationNotAvailable() {
        notifyLong(R.string.err_location_not_available);
    }

    @Override
    public void notifyNoRoutesFound() {
        notifyShort(R.string.text_no_routes_found);
    }

    @Override
    public void notifyRouteCalculationFailed() {
        notifyShort(R.string.err_route_calculation_failed);
    }

    @Override
    public void notifyDestinationTooFar() {
        notifyShort(R.string.text_destination_too_far);
    }
    //endregion

    //region Private methods

    private RouteInfoViewPagerItem inflateNewRouteInfoViewPagerItem(RouteDetails routeDetails) {
        // The generated build inflates and binds the item's layout, so setData can fill its
        // widgets right away.
        RouteInfoViewPagerItem routeInfoView = RouteInfoViewPagerItem_.build(getContext());
        routeInfoView.setData(routeDetails);
        return routeInfoView;
    }
    //endregion

    //region AutoCompleteTextView

    void etAddressTextChanged(CharSequence text) {
        initiateNewAddressSearch(text);
    }

    void etAddress(TextView textView, int action) {
        // Only the search IME action starts a search; other editor actions are ignored.
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            initiateNewAddressSearch(textView.getText());
        }
    }

  // Debounces the search so the listener only gets the text once typing pauses
  private void initiateNewAddressSearch(CharSequence text) {
    // Each call cancels the pending search, so only the text left after the last 1000 ms pause is
    // sent. For example, keystrokes at 0, 300 and 700 ms produce one search at 1700 ms.
    removeCallbacks(autocompleteRunnable);
    // Clearing the box hides the spinner, and with the pending search cancelled, nothing is sent.
    addressAutocompleteProgress.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    if (!TextUtils.isEmpty(text)) {
        postDelayed(autocompleteRunnable, 1000);
    }
  }

    //endregion
}
