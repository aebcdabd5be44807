package com.valberex.architecture.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer, holding the side menu. It can be locked shut (while navigating or
 * recording) and runs a callback once it has closed.
 */
public class MainActivityDrawer extends DrawerLayout {

    public interface DrawerClosedListener {
        void onDrawerClosed();
    }

    public MainActivityDrawer(Context context) {
        super(context);
    }

    public MainActivityDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDrawer() {
        setDrawerLockMode(LOCK_MODE_UNLOCKED);
    }

    public void disableDrawer() {
        closeDrawer(GravityCompat.START);
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
    }

    public void toggleDrawerState() {
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START);
        } else if (getDrawerLockMode(GravityCompat.START) == LOCK_MODE_UNLOCKED) {
            openDrawer(GravityCompat.START);
        }
    }

    /**
     * Closes the drawer and then runs the listener; at once if the drawer is already closed.
     */
    public void closeDrawerWithListener(final DrawerClosedListener listener) {
        if (!isDrawerVisible(GravityCompat.START)) {
            if (listener != null) {
                listener.onDrawerClosed();
            }
            return;
        }
        if (listener != null) {
            addDrawerListener(new SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    removeDrawerListener(this);
                    listener.onDrawerClosed();
                }
            });
        }
        closeDrawer(GravityCompat.START);
    }
}
