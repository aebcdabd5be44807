/*
 * Shows the current display settings as two text lines and lets the user change each one through a
 * single-choice dialog. It acts as the presenter side for a DisplaySettingsViewListener. The
 * listener, set through setListener, receives the row clicks and the chosen states. Whoever calls
 * the presenter methods supplies the current state and the list of states to offer. Each state is
 * turned into display text by nightModeName or screenTimeoutName.
 */
package com.valberex.architecture.view.navigationsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.fragment.DisplaySettingsViewListener;
import com.valberex.architecture.component.displaysettings.fragment.DisplaySettingsViewPresenter;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.view.BaseView;

import java.util.Arrays;

/**
 * Display settings: the colour scheme (dark, bright, automatic by sunrise and sunset) and when the
 * screen is kept on.
 */
public class DisplaySettingsView extends BaseView implements DisplaySettingsViewPresenter {

    Toolbar toolbar;
    TextView tvNightMode;
    TextView tvScreenTimeout;

    /**
     * Must be set through setListener before any row is clicked or any dialog choice is made,
     * because the handlers below call it without a null check.
     */
    private DisplaySettingsViewListener listener;

    public DisplaySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // afterViews runs once the views are bound, so toolbar is already set here.
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);
    }

    public void setListener(DisplaySettingsViewListener listener) {
        this.listener = listener;
    }

    void bNightModeClicked() {
        listener.onNightModeClicked();
    }

    void bScreenTimeoutClicked() {
        listener.onScreenTimeoutClicked();
    }

    @Override
    public void setNightModeSettingState(NightModeSettingStateModel.State state) {
        // A null state clears the text instead of reaching nightModeName, whose switch needs a
        // non-null state.
        tvNightMode.setText(state == null ? "" : getContext().getString(nightModeName(state)));
    }

    @Override
    public void setScreenTimeoutSettingState(ScreenTimeoutSettingStateModel.State state) {
        tvScreenTimeout.setText(state == null ? "" : getContext().getString(screenTimeoutName(state)));
    }

    @Override
    public void showNightModeDialog(NightModeSettingStateModel.State current, final NightModeSettingStateModel.State[] states) {
        String[] names = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            names[i] = getContext().getString(nightModeName(states[i]));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The checked row is the index of current in states. For example, current BRIGHT in states
        // {DARK, BRIGHT} checks row 1. If current is not among the states, indexOf gives -1 and no
        // row starts checked. Choosing a row closes the dialog first and then passes
        // states[which]; this matches the label, since names was filled in the same order.
        builder.setSingleChoiceItems(names, Arrays.asList(states).indexOf(current), (dialog, which) -> {
            dialog.dismiss();
            listener.onNightModeSettingSelected(states[which]);
        });
        // Cancel closes the dialog without calling the listener, so the setting stays as it was.
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
        });
        styleAndShowDialog(getContext(), builder, getContext().getString(R.string.title_night_mode));
    }

    @Override
    public void showKeepScreenOnDialog(ScreenTimeoutSettingStateModel.State current, final ScreenTimeoutSettingStateModel.State[] states) {
        String[] names = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            names[i] = getContext().getString(screenTimeoutName(states[i]));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Same scheme as the night mode dialog: names and states share their order, so which
        // indexes both.
        builder.setSingleChoiceItems(names, Arrays.asList(states).indexOf(current), (dialog, which) -> {
            dialog.dismiss();
            listener.onScreenTimeoutSettingSelected(states[which]);
        });
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
        });
        styleAndShowDialog(getContext(), builder, getContext().getString(R.string.title_keep_screen_on));
    }

    /**
     * Maps a state to a string resource. Any state other than DARK and BRIGHT falls through to the
     * automatic text.
     */
    private static int nightModeName(NightModeSettingStateModel.State state) {
        switch (state) {
            case DARK:
                return R.string.text_night_mode_dark;
            case BRIGHT:
                return R.string.text_night_mode_bright;
            default:
                return R.string.text_night_mode_automatic;
        }
    }

    /**
     * Any state other than ALWAYS and NEVER shows the when-navigating text.
     */
    private static int screenTimeoutName(ScreenTimeoutSettingStateModel.State state) {
        switch (state) {
            case ALWAYS:
                return R.string.text_keep_screen_on_always;
            case NEVER:
                return R.string.text_keep_screen_on_never;
            default:
                return R.string.text_keep_screen_on_when_navigating;
        }
    }
}
