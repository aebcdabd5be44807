// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): the user-location puck. Keeps its activation, enabled
// state, camera mode and render mode.
package com.mapbox.mapboxsdk.location;

public final class LocationComponent {
    private boolean activated;
    private boolean enabled;
    private int cameraMode = 8;
    private int renderMode = 18;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = options.style != null;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) {
            throw new IllegalStateException("location component not activated");
        }
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /**
     * These work before activation here, whereas Mapbox's mode getters and setters throw while the
     * component is not activated.
     */
    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }
}
