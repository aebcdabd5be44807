/*
 * Gson model of one metadata entry in the config JSON, read through plain getters. CMBTMetadataImp
 * takes its title, unit and read and write info.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Information about the bike (model, serial, versions) as the config API describes it.
 */
public class Metadata {
  /**
   * The title becomes both the property name and its unique id.
   */
  @SerializedName("title")
  private String title = null;
  @SerializedName("unit")
  private String unit = null;
  @SerializedName("readInfo")
  private RegistryDataParseInfo readInfo = null;
  @SerializedName("writeInfo")
  private RegistryDataParseInfo writeInfo = null;

  public String getTitle() {
    return title;
  }

  public String getUnit() {
    return unit;
  }

  public RegistryDataParseInfo getReadInfo() {
    return readInfo;
  }

  public RegistryDataParseInfo getWriteInfo() {
    return writeInfo;
  }
}
