/*
 * Mirrors LocationModel: a listener added in createBindings copies its data here on every change,
 * so locationModel must already be set when bindings are created.
 */
package com.valberex.architecture.component.location.model;

import android.location.Location;

import com.valberex.architecture.component.shared.model.SmartModel;

public class SilentLocationModel extends SmartModel<Location> {

  LocationModel locationModel;

  @Override
  public void onDataChanged() {

  }

  @Override
  protected void createBindings() {
    locationModel.addListener(() -> setData(locationModel.getData()));
  }

  @Override
  protected Location getInitialData() {
    return null;
  }

  @Override
  protected Location clone(Location data) {
    return data;
  }
}
