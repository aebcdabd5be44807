/*
 * Holds two mutable map-view flags: whether the user is still waiting for a location fix, true
 * from creation, and whether the map follows the location, false from creation.
 */
package com.valberex.architecture.component.map.domain;

public class MapState {

    private boolean userWaitingForLocation = true;
    private boolean followLocation = false;


    public boolean isUserWaitingForLocation() {
        return userWaitingForLocation;
    }

    public void setUserWaitingForLocation(boolean userWaitingForLocation) {
        this.userWaitingForLocation = userWaitingForLocation;
    }

    public boolean isFollowLocation() {
        return followLocation;
    }

    public void setFollowLocation(boolean followLocation) {
        this.followLocation = followLocation;
    }
}
