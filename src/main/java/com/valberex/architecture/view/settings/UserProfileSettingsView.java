/*
 * Profile settings screen: user name, avatar, birth date, gender, account deletion and the Strava
 * link switch. The presenter calls the interface methods to show state, progress and errors, and
 * user actions go to the UserProfileViewListener. That listener must be set through setListener
 * before the first event, since the handlers call it without a null check. The avatar area is a
 * ViewFlipper switched between avatar, add-image button and picked image. The Strava switch flips,
 * is disabled while a link or unlink runs, and is re-enabled by setStravaLinked.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.fragment.UserProfileViewListener;
import com.valberex.architecture.component.user.fragment.UserProfileViewPresenter;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UserProfileSettingsView
        extends BaseView
        implements UserProfileViewPresenter
{

    /**
     * Lower bound of the birth-date picker; 36500 days ignores leap days, so the limit is a few
     * weeks short of a full hundred calendar years.
     */
    private static final int DAYS_IN_HUNDRED_YEARS = 36500;
    /**
     * Shared by showDeletingUserProgress and hideDeletingUserProgress so the hide call targets the
     * same dialog.
     */
    private static final String PROGRESS_DIALOG_TAG_DELETING_ACCOUNT = "com.valberex.architecture.view.settings.PROGRESS_DIALOG_TAG_DELETING_ACCOUNT";

    @ViewById NetworkImageView civAvatar;
    @ViewById ViewFlipper vfUserImage;
    @ViewById ImageView ivPickedImage;
    @ViewById EditText etUserName;
    @ViewById SwitchCompat strava_link_switch;
    @ViewById View link_account_panel;
    @Bean NetworkStateModel networkStateModel;
    @SystemService LayoutInflater layoutInflater;

    /**
     * Held so the picker callbacks can dismiss the dialog they live in; it is replaced each time
     * showImageChooserDialog runs.
     */
    private AlertDialog imagePickerDialog;
    private UserProfileViewListener listener;
    private StravaHelper stravaHelper = new StravaHelper();

    public UserProfileSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void afterViews()
    {
        super.afterViews();
        civAvatar.setDefaultImageResId(R.drawable.user_placeholder);
        // The Strava link panel is shown or removed from layout entirely according to the
        // strava_enabled flag.
        link_account_panel.setVisibility(getResources().getBoolean(R.bool.strava_enabled) ? VISIBLE : GONE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            vfUserImage.setBackground(Utils.getCustomCircleButtonBackground(getContext()));
        }

        // A view holds only one focus listener, so this one runs the length check in etUserName()
        // itself and then hides the keyboard once focus leaves the field.
        etUserName.setOnFocusChangeListener((view, hasFocus) -> {
            etUserName();
            if (!hasFocus) {
                Utils.hideKeyboard(getContext(), etUserName);
            }
        });
    }

    /**
     * Fires on every edit, and also when setUserName calls setText, so a name pushed in by the
     * presenter is reported straight back to the listener.
     */
    @TextChange
    void etUserNameTextChanged(TextView textView)
    {
        listener.onNameChanged(textView.getText().toString());
    }

    @Click void vfUserImageClicked()
    {
        listener.onChangeImageClicked();
    }

    @Click void bDelete()
    {
        listener.onDeleteClicked();
    }

    @Override
    public void showDeleteConfirmation()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_delete, (dialog, which) -> listener.onDeleteConfirmed())
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    // Nothing to do.
                })
                .setMessage(R.string.text_delete_account_disclaimer);
        styleAndShowDialog(getContext(), alertDialog, getResources().getString(R.string.btn_delete_account));
    }


    @Override
    public void showDeletingUserProgress()
    {
        showProgressDialog(R.string.text_deleting_account, PROGRESS_DIALOG_TAG_DELETING_ACCOUNT);
    }

    @Override
    public void hideDeletingUserProgress()
    {
        hideProgressDialog(PROGRESS_DIALOG_TAG_DELETING_ACCOUNT);
    }

    @Override
    public void notifyDeletingAccountFailed()
    {
        notifyLong(R.string.err_request_failed);
    }

    @Override
    public void setUserName(String name)
    {
        etUserName.setText(name);
    }

    @Override
    public void setUserImage(String imageUrl)
    {
        // Flipper children by index: 0 is the network avatar, 1 the add-image button
        // (showAddImageButton), 2 the locally picked bitmap (showPickedImage).
        vfUserImage.setDisplayedChild(0);
        civAvatar.setImageUrl(imageUrl, getImageLoader(getContext()));
    }

    @Override
    public void showAddImageButton()
    {
        vfUserImage.setDisplayedChild(1);
    }

    @Override
    public void showDateOfBirth(long timestamp)
    {
    }

    @Override
    public void showGender(User.Gender gender)
    {
    }

    @Override
    public void notifyRequestFailed(RequestError error)
    {
        showRequestErrorToast(error, "User profile settings");
    }

    @Override
    public void showImageChooserDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        // The callbacks use imagePickerDialog, which is assigned below before show(), so it is set
        // by the time any button can be tapped.
        dialog.setView(ImagePickerDialogView_.build(getContext(), new ImagePickerDialogView.ImagePickerDialogListener()
        {
            @Override
            public void onOpenCameraClicked()
            {
                listener.onOpenCameraClicked();
                imagePickerDialog.dismiss();
            }

            @Override
            public void onOpenGalleryClicked()
            {
                listener.onOpenGalleryClicked();
                imagePickerDialog.dismiss();
            }

            @Override
            public void onDefaultClicked()
            {
            }

        }));
        imagePickerDialog = dialog.create();
        imagePickerDialog.show();
    }

    @Override
    public void showPickedImage(Bitmap bitmap)
    {
        vfUserImage.setDisplayedChild(2);
        ivPickedImage.setImageBitmap(bitmap);
    }

    @Override
    public void showDateOfBirthDialog(long dateOfBirth)
    {
        DatePicker datePicker = (DatePicker) layoutInflater.inflate(R.layout.widget_spinner_date_picker, null);
        datePicker.setMaxDate(new Date().getTime());
        // The picker allows dates from today back 36500 days.
        datePicker.setMinDate(new Date().getTime() - TimeUnit.DAYS.toMillis(DAYS_IN_HUNDRED_YEARS));
        // A value of 0 means no stored birth date. The picker then opens on 15 July (month 6 is
        // zero-based) of the year 25 years back, e.g. 2000 when the current year is 2025.
        if (dateOfBirth == 0)
        {
            datePicker.init(Calendar.getInstance().get(Calendar.YEAR) - 25, 6, 15, null);
        }
        else
        {
            Calendar dateOfBirthCalendar = Calendar.getInstance();
            dateOfBirthCalendar.setTimeInMillis(dateOfBirth);
            datePicker.init(dateOfBirthCalendar.get(Calendar.YEAR), dateOfBirthCalendar.get(Calendar.MONTH), dateOfBirthCalendar.get(Calendar.DAY_OF_MONTH), null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(datePicker);
        builder.setPositiveButton(R.string.btn_set, (dialog, which) -> {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set, so the reported timestamp keeps the current time
            // of day and the device's time zone.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            listener.onDateOfBirthChosen(calendar.getTime().getTime());
        });

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_set_birthday));
    }

    @Override
    public void showGenderDialog(User.Gender gender)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String[] genders = {getResources().getString(R.string.text_male), getResources().getString(R.string.text_female)};

        int selectedIndex;
        // Male maps to index 0 and female to 1, matching the genders array; any other value leaves
        // nothing checked (-1).
        if (gender == User.Gender.male)
        {
            selectedIndex = 0;
        }
        else if (gender == User.Gender.female)
        {
            selectedIndex = 1;
        }
        else
        {
            selectedIndex = -1;
        }
        builder.setSingleChoiceItems(genders, selectedIndex, (dialog, which) -> {
            // Only indexes 0 and 1 exist, so every pick reports a gender before the dialog closes.
            switch (which){
                case 0:
                    listener.onGenderChosen(User.Gender.male);
                    break;
                case 1:
                    listener.onGenderChosen(User.Gender.female);
                    break;
            }

            dialog.dismiss();
        });

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_select_gender));
    }

    @Override
    public void notifyNetworkNotAvailable()
    {
        notifyShort(R.string.err_no_internet_connection);
    }

    @Override
    public void setStravaLinked(User.ThirdPartyAccountLinkStatus status)
    {
        // UNLINK_DISABLED shows the account as linked and locks the switch; other statuses enable
        // the switch and check it only for CAN_UNLINK.
        if (status == User.ThirdPartyAccountLinkStatus.UNLINK_DISABLED)
        {
            strava_link_switch.setChecked(true);
            strava_link_switch.setEnabled(false);
        }
        else
        {
            strava_link_switch.setChecked(status == User.ThirdPartyAccountLinkStatus.CAN_UNLINK);
            strava_link_switch.setEnabled(true);
        }
    }

    /**
     * Puts focus on the name field with the cursor after the last character, then opens the soft
     * keyboard.
     */
    void bUserNameClicked()
    {
        etUserName.requestFocus();
        etUserName.setSelection(etUserName.getText().length());
        Utils.openSoftKeyboard(getContext(), etUserName);
    }

    @Click
    void strava_link_switch(SwitchCompat view)
    {
        // The click has already flipped the switch, so the logged value is the state the user
        // asked for.
        Utils.logEvent("strava_parameter_clicked", view.isChecked()? "on" : "off");

        // When offline, the flip is undone and nothing is sent to the listener.
        if (!networkStateModel.getData())
        {
            notifyNetworkNotAvailable();
            view.setChecked(!view.isChecked());
            return;
        }

        if (view.isChecked())
        {
            linkStrava();
        }
        else
        {
            unlinkStrava();
        }

        // The switch stays disabled until the presenter calls setStravaLinked, which re-enables it
        // for statuses other than UNLINK_DISABLED.
        view.setEnabled(false);
    }

    /**
     * Puts the helper's redirect listener on MainActivity so the activity can pass the Strava
     * redirect back. The callback clears it before handing the received code to the listener.
     */
    private void linkStrava()
    {
        ((MainActivity) getActivity()).stravaLinkListener = stravaHelper.getRedirectListener();
        stravaHelper.stravaAuth(getContext(), getContext().getString(R.string.strava_link_redirect_url), getContext().getString(R.string.strava_client_id), s -> {
            ((MainActivity) getActivity()).stravaLinkListener = null;
            linkStrava(s);
        });
    }

    private void linkStrava(String code)
    {
        listener.onLinkStrava(code);
    }

    private void unlinkStrava()
    {
        listener.onUnlinkStrava();
    }

    /**
     * Shows an error only while the field has focus and holds fewer than 2 characters, e.g. "A";
     * in every other case, including losing focus, the error is cleared.
     */
    @FocusChange void etUserName()
    {
        if (etUserName.hasFocus())
        {
            if (etUserName.getText() == null || etUserName.getText().length() < 2)
            {
                etUserName.setError(getResources().getString(R.string.err_name_too_short));
                return;
            }
        }
        etUserName.setError(null);
    }

    /**
     * Must be called before any user interaction or presenter-driven text change, because every
     * handler here uses this listener directly.
     */
    public void setListener(UserProfileViewListener listener)
    {
        this.listener = listener;
    }
}
