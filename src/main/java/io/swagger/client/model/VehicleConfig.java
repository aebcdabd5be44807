package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The config of one bike type and firmware: what the bike offers and where each value lies.
 */
public class VehicleConfig {
  @SerializedName("characteristics")
  private List<Characteristic> characteristics = null;
  @SerializedName("settings")
  private List<VehicleSetting> settings = null;
  @SerializedName("metadata")
  private List<Metadata> metadata = null;
  @SerializedName("diagnostics")
  private List<Diagnostics> diagnostics = null;

  public List<Characteristic> getCharacteristics() {
    return characteristics;
  }

  public List<VehicleSetting> getSettings() {
    return settings;
  }

  public List<Metadata> getMetadata() {
    return metadata;
  }

  public List<Diagnostics> getDiagnostics() {
    return diagnostics;
  }
}
