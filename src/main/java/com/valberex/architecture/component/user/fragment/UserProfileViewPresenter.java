package com.valberex.architecture.component.user.fragment;

import android.graphics.Bitmap;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.repository.domain.User;

public interface UserProfileViewPresenter {
    void setUserName(String name);

    void setUserImage(String imageUrl);

    void showAddImageButton();

    void showPickedImage(Bitmap bitmap);

    void showImageChooserDialog();

    void showDateOfBirth(long timestamp);

    void showDateOfBirthDialog(long dateOfBirth);

    void showGender(User.Gender gender);

    void showGenderDialog(User.Gender gender);

    void setStravaLinked(User.ThirdPartyAccountLinkStatus status);

    void showDeleteConfirmation();

    void showDeletingUserProgress();

    void hideDeletingUserProgress();

    void notifyDeletingAccountFailed();

    void notifyRequestFailed(RequestError error);

    void notifyNetworkNotAvailable();
}
