/*
 * Shows the welcome screen with a logo and login and register buttons, and animates the logo and
 * buttons on request. After the first layout pass the logo fades in while rising half its own
 * height into its resting place. Button clicks go straight to the listener, while hideButtons and
 * showButtons fade the button holder and toggle the buttons' enabled state. animateLogoToPosition
 * moves and scales the logo onto a target view and records both screen positions and the scale.
 * animateLogoToOriginalPosition needs those recorded values to play the reverse, and does nothing
 * until they exist.
 */
package com.valberex.architecture.activity.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.activity_welcome)
class WelcomeActivityView extends BaseView {

    @ViewById View buttonsHolder;
    @ViewById Button bRegister;
    @ViewById Button bLogin;
    @ViewById View ivLogo;

    private final static int BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS = 250;
    private final WelcomeActivityViewListener listener;

    /**
     * Despite its name this holds the target view's screen location; it stays null until
     * animateLogoToPosition runs.
     */
    private int[] currentLogoPosition;
    /**
     * The logo's own screen location, taken at the start of animateLogoToPosition before any
     * movement.
     */
    private int[] logoPositionOnScreen;
    /**
     * Boxed so that null can mean no outward animation has run yet, which
     * animateLogoToOriginalPosition checks.
     */
    private Float logoScale;

    public WelcomeActivityView(Context context, WelcomeActivityViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @AfterViews
    protected void afterViews() {
        super.afterViews();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        // Only horizontal margins are set, equal on both sides; top and bottom stay zero.
        layoutParams.setMargins(getPadding(), 0, getPadding(), 0);
        ivLogo.setLayoutParams(layoutParams);
        // Heights are zero before layout, so the start animation waits for the first global layout
        // when ivLogo and its parent have real sizes.
        ivLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the start animation run once, not on every
                // later layout pass.
                ivLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runLogoStartAnimation();
            }
        });
    }

    private int getPadding() {
        // The dp value from resources is converted by Utils.dpToPx and rounded to whole pixels for
        // the margins.
        return Math.round(Utils.dpToPx(getContext(), (getResources().getInteger(R.integer.main_screen_logo_padding))));

    }

    private void runLogoStartAnimation() {
        // The logo starts transparent and half its height below its resting spot. The 1000 ms move
        // of minus half its height ends exactly at getLogoPosition(). Example: parent 1000 px,
        // percentage 30, logo 200 px gives a start y of 400 and an end y of 300.
        ivLogo.setY(getLogoPosition() + ivLogo.getHeight() / 2f);
        ivLogo.setAlpha(0f);
        ivLogo.animate()
                .alpha(1.0f)
                .setDuration(1000)
                .yBy(ivLogo.getHeight() / -2f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private float getLogoPosition() {
        // The int height times the int percentage is computed first, then divided by 100f.
        // Example: 1000 * 30 = 30000, divided by 100f gives 300.0.
        return ((View) ivLogo.getParent()).getHeight() * getResources().getInteger(R.integer.main_screen_logo_position_percentage) / 100f;
    }

    @Click void bLoginClicked() {
        listener.onLoginFragmentRequested();
    }

    @Click void bRegisterClicked() {
        listener.onRegisteringFragmentRequested(null);
    }

    /**
     * Fading to alpha 0 leaves the buttons in the layout and clickable, so they are disabled first
     * to ignore taps during and after the fade.
     */
    public void hideButtons() {
        bLogin.setEnabled(false);
        bRegister.setEnabled(false);
        buttonsHolder.animate().alpha(0).setDuration(BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS).start();
    }

    /**
     * Buttons are re-enabled at once, even though the fade-in only starts after startDelay ms.
     */
    public void showButtons(long startDelay) {
        bLogin.setEnabled(true);
        bRegister.setEnabled(true);
        buttonsHolder.animate().alpha(1).setStartDelay(startDelay).setDuration(BUTTONS_IN_OUT_ANIMATION_DURATION_MILLIS).start();
    }

    public void animateLogoToPosition(View targetView, long animationDuration, int vertOffsetDp) {

        this.currentLogoPosition = new int[2];
        this.logoPositionOnScreen = new int[2];
        // Screen coordinates make the two positions comparable even when the views have different
        // parents.
        targetView.getLocationOnScreen(this.currentLogoPosition);
        ivLogo.getLocationOnScreen(this.logoPositionOnScreen);

        // A scale of 0 means: match the target view's height
        float scale = getFloat(R.integer.signup_logo_animation_scale);
        if (scale == 0) {
            // Example: a target 60 px tall and a logo 200 px tall give a scale of 0.3.
            logoScale = (float) targetView.getHeight() / (float) ivLogo.getHeight();
        } else {
            logoScale = scale;
        }

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(animationDuration);
        // A view animation does not move the real view, so fillAfter keeps the logo drawn at its
        // end position and scale.
        animationSet.setFillAfter(true);
        // Only y moves. The delta is the target's top minus the logo's top, plus vertOffsetDp
        // converted to pixels. Example: target at 500, logo at 300, offset 10 dp at 2 px per dp
        // gives 220 px.
        animationSet.addAnimation(new TranslateAnimation(0, 0, 0, this.currentLogoPosition[1] - this.logoPositionOnScreen[1] + Utils.dpToPx(getContext(), vertOffsetDp)));
        // Scales from 1 to logoScale around the horizontal centre, with the pivot y at half the
        // scaled height.
        animationSet.addAnimation(new ScaleAnimation(1, logoScale, 1, logoScale, ivLogo.getWidth() / 2f, (ivLogo.getHeight() * logoScale) / 2f));

        ivLogo.startAnimation(animationSet);
    }

    private float getFloat(int id) {
        TypedValue outValue = new TypedValue();
        // resolveRefs is true, so a reference is followed to its final value before its data is
        // read as a float.
        getResources().getValue(id, outValue, true);
        return outValue.getFloat();
    }

    public void animateLogoToOriginalPosition(long animationDuration) {
        // Returns silently if animateLogoToPosition has never run, because there is nothing to
        // reverse.
        if (this.logoPositionOnScreen == null || this.currentLogoPosition == null || this.logoScale == null) return;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(animationDuration);
        animationSet.setFillAfter(true);
        // Slides from the recorded target-minus-logo difference back to zero, and scales from
        // logoScale back to 1.
        animationSet.addAnimation(new TranslateAnimation(0, 0, this.currentLogoPosition[1] - this.logoPositionOnScreen[1], 0));
        animationSet.addAnimation(new ScaleAnimation(logoScale, 1, logoScale, 1, ivLogo.getWidth() / 2f, (ivLogo.getHeight() * logoScale) / 2f));

        ivLogo.startAnimation(animationSet);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the positive button, and with
     * it onClickListener, is the only way out.
     */
    public void showPermissionNotGrantedDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(R.string.text_location_permission_explanation);
        builder.setPositiveButton(R.string.btn_ok, onClickListener);
        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_permissions));
    }
}
