/*
 * Gson model of one state of a characteristic: its numeric value with a name and an image resource
 * string, each null when the JSON omits it.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A named value of a characteristic.
 */
public class State {
  @SerializedName("value")
  private Long value = null;
  @SerializedName("nameRes")
  private String nameRes = null;
  @SerializedName("imageRes")
  private String imageRes = null;

  public Long getValue() {
    return value;
  }

  public String getNameRes() {
    return nameRes;
  }

  public String getImageRes() {
    return imageRes;
  }
}
