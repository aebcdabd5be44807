package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A diagnostic value of the bike as the config API describes it.
 */
public class Diagnostics {
  @SerializedName("title")
  private String title = null;
  @SerializedName("readInfo")
  private RegistryDataParseInfo readInfo = null;
  @SerializedName("writeInfo")
  private RegistryDataParseInfo writeInfo = null;

  public String getTitle() {
    return title;
  }

  public RegistryDataParseInfo getReadInfo() {
    return readInfo;
  }

  public RegistryDataParseInfo getWriteInfo() {
    return writeInfo;
  }
}
