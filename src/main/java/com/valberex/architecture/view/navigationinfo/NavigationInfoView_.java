/*
 * Builds the navigation info view in code. build constructs it with a listener and then calls
 * onFinishInflate, which inflates view_navigation_info into this view and makes the notifier call
 * onViewChanged. That method stores the address, autocomplete progress, arrow, flippers, location
 * button, progress line, route graph holder and pager views into NavigationInfoView fields. It
 * then wires three buttons, forwards each text change and editor action of the address field, and
 * finally runs afterViews. The constructor alone does not inflate, so an instance made without
 * build has no children until onFinishInflate is called.
 */
package com.valberex.architecture.view.navigationinfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.valberex.architecture.R;
import com.valberex.architecture.component.map.widget.MapLocationButton;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoViewListener;
import com.valberex.architecture.component.shared.widget.ViewPagerIndicator;
import com.valberex.architecture.widget.NaviArrowView;
import com.valberex.architecture.widget.NavigationProgressLine;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationInfoView_
        extends NavigationInfoView
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures inflate runs only once; a second pass would add another copy of the layout under
     * this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigationInfoView_(Context context, NavigationInfoViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * The returned view is inflated and bound, and afterViews has run.
     */
    public static NavigationInfoView build(Context context, NavigationInfoViewListener listener) {
        NavigationInfoView_ instance = new NavigationInfoView_(context, listener);
        // Called directly because no inflater calls onFinishInflate for a view created with new;
        // this is what inflates and binds it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as parent, so the layout's children become children of this
            // view and findViewById can reach them.
            inflate(getContext(), R.layout.view_navigation_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current while registering and running afterInject, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No cast is written here because findViewById is itself generic and infers T from the
        // caller.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvAddress = (TextView) hasViews.internalFindViewById(R.id.tvAddress);
        addressAutocompleteProgress = (ProgressBar) hasViews.internalFindViewById(R.id.addressAutocompleteProgress);
        naviArrow = (NaviArrowView) hasViews.internalFindViewById(R.id.naviArrow);
        etAddress = (AutoCompleteTextView) hasViews.internalFindViewById(R.id.etAddress);
        tvNavigationInfo = (TextView) hasViews.internalFindViewById(R.id.tvNavigationInfo);
        vfToolbar = (ViewFlipper) hasViews.internalFindViewById(R.id.vfToolbar);
        vfRouteCalculationInfo = (ViewFlipper) hasViews.internalFindViewById(R.id.vfRouteCalculationInfo);
        mapLocationButton = (MapLocationButton) hasViews.internalFindViewById(R.id.mapLocationButton);
        navigationProgressLine = (NavigationProgressLine) hasViews.internalFindViewById(R.id.navigationProgressLine);
        // Assigned without a cast, so the child's type is checked against the field's declared
        // type at this assignment.
        routeGraphViewHolder = hasViews.internalFindViewById(R.id.routeGraphViewHolder);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        pagerIndicator = (ViewPagerIndicator) hasViews.internalFindViewById(R.id.pagerIndicator);
        View view_bCancelSearch = hasViews.internalFindViewById(R.id.bCancelSearch);
        if (view_bCancelSearch != null) {
            view_bCancelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bCancelSearchClicked();
                }
            });
        }
        View view_bExitNavigation = hasViews.internalFindViewById(R.id.bExitNavigation);
        if (view_bExitNavigation != null) {
            view_bExitNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bExitNavigationClicked();
                }
            });
        }
        View view_bCancelRouteCalculation = hasViews.internalFindViewById(R.id.bCancelRouteCalculation);
        if (view_bCancelRouteCalculation != null) {
            view_bCancelRouteCalculation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationInfoView_.this.bCancelRouteCalculationClicked();
                }
            });
        }
        // etAddress is looked up again as a TextView for wiring; it is the same child already
        // stored in the etAddress field.
        final TextView view_etAddress = hasViews.internalFindViewById(R.id.etAddress);
        if (view_etAddress != null) {
            view_etAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only onTextChanged is forwarded. It receives the whole current text, so the
                    // handler sees the field's content after every edit.
                    NavigationInfoView_.this.etAddressTextChanged(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            view_etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Every editor action is passed on with its action id. Returning true marks it
                    // as handled, so the default action for that key is not run.
                    NavigationInfoView_.this.etAddress(view, actionId);
                    return true;
                }
            });
        }
        // afterViews runs only after all fields and listeners above are set.
        afterViews();
    }
}
