/*
 * What a handler drives on the profile screen: profile fields, Strava link state, image choice and
 * preview, gender and date dialogs, delete confirmation and progress, and network or request
 * errors.
 */
package com.valberex.architecture.component.user.fragment;

import android.graphics.Bitmap;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.repository.domain.User;

public interface UserProfileViewPresenter {
    void setStravaLinked(User.ThirdPartyAccountLinkStatus status);

    void setUserName(String name);

    void setUserImage(String url);

    void showAddImageButton();

    void showDateOfBirth(long timestamp);

    void showGender(User.Gender gender);

    void showDeleteConfirmation();

    void notifyNetworkNotAvailable();

    void showDeletingUserProgress();

    void hideDeletingUserProgress();

    void notifyDeletingAccountFailed();

    void showImageChooserDialog();

    /**
     * Takes the picked image itself, whereas setUserImage takes a URL.
     */
    void showPickedImage(Bitmap image);

    void showGenderDialog(User.Gender gender);

    void showDateOfBirthDialog(long timestamp);

    void notifyRequestFailed(RequestError requestError);
}
