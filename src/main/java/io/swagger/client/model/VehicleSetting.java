/*
 * Gson model of one setting in the config JSON, with plain getters only. Its numeric fields carry
 * defaults that hold when their key is absent, and the read and write info give the registry
 * locations.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user adjustable setting of the bike as the config API describes it.
 */
public class VehicleSetting {
  @SerializedName("uniqueId")
  private String uniqueId = null;
  @SerializedName("nameRes")
  private String nameRes = null;
  @SerializedName("groupId")
  private String groupId = null;
  @SerializedName("type")
  private String type = null;
  @SerializedName("unit")
  private String unit = null;
  /**
   * As in Characteristic, this is 1 unless the JSON gives another factor.
   */
  @SerializedName("multiplyer")
  private Double multiplyer = 1d;
  /**
   * The range and the default all start at 0, so a setting whose JSON omits them reads as 0 to 0
   * with default 0.
   */
  @SerializedName("minValue")
  private Long minValue = 0L;
  @SerializedName("maxValue")
  private Long maxValue = 0L;
  @SerializedName("defaultValue")
  private Long defaultValue = 0L;
  /**
   * This is 0 when the JSON has no valueOffset key.
   */
  @SerializedName("valueOffset")
  private Integer valueOffset = 0;
  @SerializedName("readInfo")
  private RegistryDataParseInfo readInfo = null;
  @SerializedName("writeInfo")
  private RegistryDataParseInfo writeInfo = null;

  public String getUniqueId() {
    return uniqueId;
  }

  public String getNameRes() {
    return nameRes;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getType() {
    return type;
  }

  public String getUnit() {
    return unit;
  }

  public Double getMultiplyer() {
    return multiplyer;
  }

  public Long getMinValue() {
    return minValue;
  }

  public Long getMaxValue() {
    return maxValue;
  }

  public Long getDefaultValue() {
    return defaultValue;
  }

  public Integer getValueOffset() {
    return valueOffset;
  }

  public RegistryDataParseInfo getReadInfo() {
    return readInfo;
  }

  public RegistryDataParseInfo getWriteInfo() {
    return writeInfo;
  }
}
