/*
 * Slides the fragment tagged "DASHBOARD_FRAGMENT_TAG" up into view or down out of view, and shows
 * or hides it through the fragment manager. The `visible` flag records the state being moved
 * towards, so a repeated call in the same direction does nothing. After each slide ends, a delayed
 * callback switches whether `slidingUpViewHolder` takes clicks.
 */
package com.valberex.architecture.activity.main;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;

import java.util.Objects;

class DashFragmentAnimator {

    /**
     * The slide and the delayed callback both use this value, so the callback runs as the slide
     * ends.
     */
    private static final int ANIMATION_DURATION_MILLIS = 500;

    View slidingUpViewHolder;
    MainActivity mainActivity;
    AppCompatActivity activity;
    /**
     * Starts true, so a `show()` before any `hide()` returns early. Each call flips the flag
     * before it animates, so a second call in the same direction during a slide is ignored.
     */
    private boolean visible = true;

    void show() {
        show(null);
    }

    void hide() {
        hide(null);
    }

    private void show(final AnimationListener listener) {
        // If the dashboard fragment has not been added yet, nothing happens and the flag stays
        // unchanged.
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        if (fragment == null) {
            return;
        }

        if (visible) {
            return;
        }

        visible = true;

        // The fragment is shown before the slide starts so it is drawn while it moves.
        // `commitAllowingStateLoss` lets this commit even after the activity state is saved.
        mainActivity.getSupportFragmentManager()
                .beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss();

        // The arguments are fromX, toX, fromY, toY. The view starts one
        // `center_circle_height_width` below its place and moves up to offset 0, slowing as it
        // arrives.
        Animation animation = new TranslateAnimation(
                0,
                0,
                mainActivity.getResources().getDimension(R.dimen.center_circle_height_width),
                0
        );
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        animation.setInterpolator(new DecelerateInterpolator());
        ((View) Objects.requireNonNull(fragment.getView()).getParent()).startAnimation(animation);

        // `new Handler()` uses the calling thread's looper. After 500 ms the holder takes clicks
        // again.
        new Handler().postDelayed(() -> {
            slidingUpViewHolder.setClickable(true);

            if (listener != null) {
                listener.onAnimationFinish();
            }
        }, ANIMATION_DURATION_MILLIS);
    }

    private void hide(final AnimationListener listener) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_FRAGMENT_TAG");
        if (fragment == null) {
            return;
        }

        if (!visible) {
            return;
        }

        visible = false;

        //Slide dash fragment down, then hide it
        Animation animation = new TranslateAnimation(
                0,
                0,
                0,
                mainActivity.getResources().getDimension(R.dimen.center_circle_height_width)
        );
        // The view speeds up as it moves from its place down by the same dimension that show uses.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        ((View) Objects.requireNonNull(fragment.getView()).getParent()).
                startAnimation(animation);

        new Handler().postDelayed(() -> {
            // If `show()` ran during the 500 ms slide, `visible` is true again. The hide is then
            // skipped, and the fragment and its clickability stay as they are.
            if (visible) {
                return;
            }
            mainActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
            slidingUpViewHolder.setClickable(false);

            if (listener != null) {
                listener.onAnimationFinish();
            }
        }, ANIMATION_DURATION_MILLIS);
    }


    interface AnimationListener {
        void onAnimationFinish();
    }
}
