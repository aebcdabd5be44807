package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.user.repository.domain.User;

public interface UserProfileViewListener {
    void onNameChanged(String name);

    void onChangeImageClicked();

    void onOpenCameraClicked();

    void onOpenGalleryClicked();

    void onDeleteClicked();

    void onDeleteConfirmed();

    void onGenderClicked();

    void onGenderChosen(User.Gender gender);

    void onDateOfBirthClicked();

    void onDateOfBirthChosen(long timestamp);

    void onLinkStrava(String code);

    void onUnlinkStrava();
}
