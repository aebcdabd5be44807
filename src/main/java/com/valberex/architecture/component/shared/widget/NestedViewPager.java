/*
 * The pager feeds itself. Its constructor installs an adapter whose pages are its own non-decor
 * children, and each non-decor addView tells that adapter to recount. Touch interception is
 * decided by ViewPager, and this class only locks out the parent once ViewPager claims a gesture.
 */
package com.valberex.architecture.component.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a scrolling parent: once it takes a touch, the parent may not intercept it, so
 * horizontal swipes page. Its pages are the child views added to it (in layout or by code).
 */
public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        // Delegates so that both constructors install the child adapter.
        this(context, null);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ChildViewPagerAdapter());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        // The disallow flag travels up the parent chain and lasts for the rest of the gesture, so
        // a vertically scrolling parent cannot take over a drag the pager has claimed.
        if (intercept && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Decor views are not pages, and the null check covers any addView that arrives before
        // setAdapter.
        if (getAdapter() != null && !((LayoutParams) child.getLayoutParams()).isDecor) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Pages are the pager's own non-decor children, in order. */
    private class ChildViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (!((LayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
                    count++;
                }
            }
            return count;
        }

        private View page(int position) {
            int n = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // n counts only non-decor children and increments after the comparison, so
                // children [decor, A, B] give A at position 0 and B at position 1.
                if (!((LayoutParams) child.getLayoutParams()).isDecor && n++ == position) {
                    return child;
                }
            }
            // Reached when position is past the last page.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is already a child, so nothing is added to the container, and returning the
            // view itself makes the identity test in isViewFromObject hold.
            return page(position);
        }

        /**
         * Left empty so a page moved out of range stays a child, because removing it would also
         * lower getCount.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
