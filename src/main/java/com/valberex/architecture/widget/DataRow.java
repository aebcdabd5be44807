/*
 * Shows a row of metric views as pages of a swipeable pager with a page indicator, and remembers
 * each row's last page in default shared preferences. getDefaultMetricViews chooses a row's
 * metrics from its view id. showViewsWithTags rebuilds the pages from a list, rebinds the
 * indicator, replaces the page-change listener and restores the saved page. While the user drags,
 * every page shows its description, which is hidden again 1500 ms after scroll-state changes;
 * reaching idle saves the current page.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.widget.NestedViewPager;
import com.valberex.architecture.component.shared.widget.ViewPagerIndicator;
import com.valberex.architecture.view.vehicledata.MetricViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DataRow extends MetricViewHolder {
    public DataRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formatted with the row's view id, so each row keeps its own saved page; for example, id 42
     * gives PREF_LAST_SELECTED_PAGE_42.
     */
    private static final String PREF_LAST_SELECTED_PAGE = "PREF_LAST_SELECTED_PAGE_%s";

    ViewPagerIndicator pagerIndicator;

    NestedViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Handler holding the pending hide callbacks of the current listener, kept so they can be
     * cancelled when the pages are rebuilt.
     */
    private Handler pageHandler;

    @Override
    public void setTouchTapListener(View.OnTouchListener listener) {
        viewPager.setOnTouchListener(listener);
    }

    @Override
    public ArrayList<MetricViewHolder.MetricViewDescription> getDefaultMetricViews(ArrayList<MetricViewHolder.MetricViewDescription> availableMetricViews) {
        if (availableMetricViews == null) {
            return new ArrayList<>();
        }
        // Copies the list so the removals below leave the caller's list unchanged; each remove
        // drops only the first equal entry and does nothing if the entry is absent.
        List<MetricViewHolder.MetricViewDescription> mvds =
                new ArrayList<>(availableMetricViews);

        //remove navi metrics
        mvds.remove(MetricViewHolder.MetricViewDescription.METRIC_ESTIMATED_TIME_OF_ARRIVAL);
        mvds.remove(MetricViewHolder.MetricViewDescription.METRIC_DISTANCE_TO_DESTINATION);
        //remove trip metrics
        mvds.remove(MetricViewHolder.MetricViewDescription.METRIC_TRIP_DISTANCE);
        mvds.remove(MetricViewHolder.MetricViewDescription.METRIC_TRIP_DURATION);
        switch (getId()) {
            case R.id.dataRow1:
                if (mvds.size() == 0) {
                    return getListWithNAviAndTripMetrics();
                } else {
                    // Rows 1 and 2 split the remaining metrics. With 5 left, row 1 takes
                    // ceil(2.5)=3 (indices 0 to 2) and row 2 starts at floor(2.5)=2 (indices 2 to
                    // 4), so an odd count puts the middle metric in both rows; with 4, the rows
                    // get 0 to 1 and 2 to 3.
                    int end = (int) Math.ceil(mvds.size() / 2.0);
                    return new ArrayList<>(mvds.subList(0, end));
                }
            case R.id.dataRow2:
                if (mvds.size() == 0) {
                    return getListWithNAviAndTripMetrics();
                } else {
                    int start = (int) Math.floor(mvds.size() / 2.0);
                    return new ArrayList<>(mvds.subList(start, mvds.size()));
                }
            // Row 3 shows the four navigation and trip metrics removed above, and so do rows 1 and
            // 2 when nothing else is left.
            case R.id.dataRow3:
                return getListWithNAviAndTripMetrics();
            default:
                return new ArrayList<>();
        }
    }

    private ArrayList<MetricViewHolder.MetricViewDescription> getListWithNAviAndTripMetrics() {
        return getListWithNavigationAndTripMetrics(Arrays.asList(MetricViewHolder.MetricViewDescription.METRIC_ESTIMATED_TIME_OF_ARRIVAL,
                MetricViewHolder.MetricViewDescription.METRIC_DISTANCE_TO_DESTINATION, MetricViewHolder.MetricViewDescription.METRIC_TRIP_DISTANCE,
                MetricViewHolder.MetricViewDescription.METRIC_TRIP_DURATION));
    }

    private ArrayList<MetricViewHolder.MetricViewDescription> getListWithNavigationAndTripMetrics(List<MetricViewHolder.MetricViewDescription> metricViewDescriptions) {
        return new ArrayList<>(metricViewDescriptions);
    }

    @Override
    public void showViewsWithTags(List<MetricViewHolder.MetricViewDescription> metricTags) {
        // A null or empty list leaves the current pages untouched.
        if (metricTags == null || metricTags.size() == 0)
            return;

        final Runnable hideDescriptionRunnable = () -> {
            for (int i = 0; i < viewPager.getChildCount(); i++)
                ((DataRowItem) viewPager.getChildAt(i)).hideDescription();
        };

        viewPager.removeAllViews();
        for (MetricViewHolder.MetricViewDescription mvd : metricTags) {
            DataRowItem item = inflateNewDashItem(mvd);
            viewPager.addView(item);

            addViewToViewMap(mvd, item);
        }
        // Throws NullPointerException if no adapter has been set on the pager.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        pagerIndicator.setViewPager(viewPager);

        final Handler handler = new Handler();
        // Drops the old listener and its pending hides, so a runnable from an earlier build cannot
        // run over the new children.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageHandler.removeCallbacksAndMessages(null);
        }
        pageHandler = handler;
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels pending hides and shows all descriptions; every state change,
                // including the drag itself, then schedules a hide 1500 ms later.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(hideDescriptionRunnable);
                    for (int i = 0; i < viewPager.getChildCount(); i++)
                        ((DataRowItem) viewPager.getChildAt(i)).showDescription();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    saveLocation();
                }
                handler.postDelayed(hideDescriptionRunnable, 1500);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        setViewToPosition();

    }

    private void saveLocation() {
        String key = String.format(PREF_LAST_SELECTED_PAGE, getUniqueIdentifier());
        int value = viewPager.getCurrentItem();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(key, value).apply();
    }

    private void setViewToPosition() {
        int lastSelected = getLastItemPostion();
        // -1 means no page was saved for this row, so the pager stays on its current page.
        if (lastSelected != -1)
            viewPager.setCurrentItem(lastSelected);
    }

    private int getLastItemPostion() {
        String key = String.format(PREF_LAST_SELECTED_PAGE, getUniqueIdentifier());
        // In layout previews preferences are not read and page 0 is used.
        return !isInEditMode() ? PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(key, -1) : 0;
    }

    private DataRowItem inflateNewDashItem(MetricViewDescription mvd) {
        DataRowItem item = DataRowItem_.build(getContext());
        item.setUnitIcon(mvd.iconResID);
        item.setDescription(mvd.descriptionResID);
        return item;
    }

    @Override
    protected String getUniqueIdentifier() {
        return String.valueOf(getId());
    }

    @Override
    public boolean canOnlyShowSingleItem() {
        return false;
    }
}
