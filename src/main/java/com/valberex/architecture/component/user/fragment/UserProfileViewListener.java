/*
 * Events from the profile screen: name, picture source, gender, birth date, account deletion after
 * confirmation, and linking or unlinking Strava. Opening a dialog and making a choice in it arrive
 * as separate calls.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.user.repository.domain.User;

public interface UserProfileViewListener {
    void onDeleteClicked();

    void onDeleteConfirmed();

    void onNameChanged(String name);

    void onChangeImageClicked();

    void onOpenGalleryClicked();

    void onOpenCameraClicked();

    void onGenderClicked();

    void onDateOfBirthClicked();

    void onDateOfBirthChosen(long timestamp);

    void onGenderChosen(User.Gender gender);

    void onLinkStrava(String code);

    void onUnlinkStrava();
}
