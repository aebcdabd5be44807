/*
 * Holds the latest device Location as a model value, fed by LocationClient updates only while the
 * model is active: onActive requests updates with the callback and onInactive stops them.
 */
package com.valberex.architecture.component.location.model;

import android.location.Location;

import com.valberex.architecture.component.location.LocationClient;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class LocationModel extends SmartModel<Location> {

  LocationClient locationClient;

  private final LocationCallback locationCallback = new LocationCallback() {
    @Override
    public void onLocationResult(LocationResult locationResult) {

      // Empty results are ignored, so this callback never replaces the stored location with
      // nothing; otherwise the last location of the batch wins.
      if (locationResult.getLocations().size() == 0) {
        return;
      }

      setData(locationResult.getLastLocation());
    }
  };

  @Override
  public void onDataChanged() {

  }

  @Override
  protected void createBindings() {

  }

  @Override
  protected Location getInitialData() {
    return null;
  }

  /**
   * Returns the same instance, so all readers share one Location object.
   */
  @Override
  protected Location clone(Location data) {
    return data;
  }

  @Override
  protected void onActive() {
    super.onActive();
    locationClient.requestUpdates(locationCallback);
  }

  @Override
  protected void onInactive() {
    super.onInactive();
    locationClient.stopUpdates();
  }
}
