/*
 * Gson model of one characteristic in the config JSON, where each field maps to the key in its
 * annotation and the getters return the parsed values unchanged.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A live value of the bike as the config API describes it.
 */
public class Characteristic {
  @SerializedName("metric")
  private String metric = null;
  @SerializedName("unit")
  private String unit = null;
  /**
   * Stays 1 when the JSON omits the key, because Gson builds this class through its no-argument
   * constructor and so runs the field initializers.
   */
  @SerializedName("multiplyer")
  private Double multiplyer = 1d;
  @SerializedName("readInfo")
  private RegistryDataParseInfo readInfo = null;
  @SerializedName("writeInfo")
  private RegistryDataParseInfo writeInfo = null;
  /**
   * Null, not empty, when the key is absent.
   */
  @SerializedName("states")
  private List<State> states = null;

  public String getMetric() {
    return metric;
  }

  public String getUnit() {
    return unit;
  }

  public Double getMultiplyer() {
    return multiplyer;
  }

  public RegistryDataParseInfo getReadInfo() {
    return readInfo;
  }

  public RegistryDataParseInfo getWriteInfo() {
    return writeInfo;
  }

  public List<State> getStates() {
    return states;
  }
}
