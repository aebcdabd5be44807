/*
 * Serves a fixed list of already built views to a ViewPager, one view per page, with the position
 * as the index into the list. The pager calls instantiateItem to attach the page's view and gets
 * that same view back as the page key. destroyItem detaches it again, and isViewFromObject matches
 * a view to its key by identity.
 */
package com.valberex.architecture;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valberex.architecture.view.BaseView;

import java.util.List;

/**
 * Pager adapter over a fixed list of already built views, one page each.
 */
public class BaseViewViewPagerAdapter extends PagerAdapter {
    private final List<BaseView> views;

    public BaseViewViewPagerAdapter(List<BaseView> views) {
        this.views = views;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup collection, int position) {
        BaseView view = views.get(position);
        // A view that still has a parent is returned without being added, because addView would
        // throw for a child that already sits in a container.
        if (view.getParent() == null) {
            collection.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        collection.removeView((View) view);
    }

    public BaseView getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
