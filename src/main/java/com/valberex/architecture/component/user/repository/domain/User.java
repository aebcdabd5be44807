package com.valberex.architecture.component.user.repository.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * The user's account as the user API sends and takes it. Links: self (PUT, DELETE), image,
 * update-image, connect_strava or unlink_strava, events, friends, trip.
 */
public class User extends BaseDomain {

    public enum Gender {
        male, female
    }

    /**
     * Strava link state, from the links the server offers: unlink_strava (linked, may unlink),
     * connect_strava (not linked), neither (linked, the account's only sign-in: may not unlink).
     */
    public enum ThirdPartyAccountLinkStatus {
        NOT_LINKED, CAN_UNLINK, UNLINK_DISABLED
    }

    private String name;
    private String email;
    private String password;
    private long birthday;
    private Gender gender;
    private String facebookToken;
    private String stravaCode;
    private UserVehicle vehicle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setStravaCode(String stravaCode) {
        this.stravaCode = stravaCode;
    }

    public UserVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(UserVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public ThirdPartyAccountLinkStatus stravaLinkStatus() {
        if (hasLink("unlink_strava")) {
            return ThirdPartyAccountLinkStatus.CAN_UNLINK;
        }
        if (hasLink("connect_strava")) {
            return ThirdPartyAccountLinkStatus.NOT_LINKED;
        }
        return ThirdPartyAccountLinkStatus.UNLINK_DISABLED;
    }
}
