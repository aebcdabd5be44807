/*
 * Serves both sides of the update call: the caller fills the module version fields, Gson writes
 * them out, and the reply fills the same class with the update order, download URLs and checksums.
 * Request fields have setters, and some have chained setters. Reply fields have getters only, so
 * they are set only by deserializing. Every field is a boxed type that starts at null, so one
 * object can hold a request without a reply, or the reverse.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The module versions sent to the update API, and its answer: the order of the updates to run
 * ("BLE", "NRFBL", "STM", "EXT1", "EXT2"; empty when none), their files and checksums.
 */
public class VehicleUpdateRequest {
  /**
   * Under Gson's default settings, null fields are skipped when writing, so versions never set are
   * left out of the request body.
   */
  @SerializedName("firmwareType")
  private Integer firmwareType = null;
  @SerializedName("stmVersion")
  private Integer stmVersion = null;
  @SerializedName("bleVersion")
  private Integer bleVersion = null;
  @SerializedName("nrfBlVersion")
  private Integer nrfBlVersion = null;
  @SerializedName("ext1Version")
  private Integer ext1Version = null;
  @SerializedName("ext2Version")
  private Integer ext2Version = null;
  @SerializedName("stmBootloaderVersion")
  private Integer stmBootloaderVersion = null;
  @SerializedName("bleBootloaderVersion")
  private Integer bleBootloaderVersion = null;
  /**
   * Null when the reply lacks the key, unlike the empty list that means no update is due, so a
   * caller must handle both cases.
   */
  @SerializedName("updateOrder")
  private List<String> updateOrder = null;
  /**
   * One URL per module that can appear in updateOrder, each null when the reply does not include
   * it.
   */
  @SerializedName("bleUpdateUrl")
  private String bleUpdateUrl = null;
  @SerializedName("nrfBlUpdateUrl")
  private String nrfBlUpdateUrl = null;
  @SerializedName("stmUpdateUrl")
  private String stmUpdateUrl = null;
  @SerializedName("ext1UpdateUrl")
  private String ext1UpdateUrl = null;
  @SerializedName("ext2UpdateUrl")
  private String ext2UpdateUrl = null;
  /**
   * Checksums come only for the STM, EXT1 and EXT2 modules. BLE and NRFBL have a URL field but no
   * checksum field.
   */
  @SerializedName("stmChecksum")
  private String stmChecksum = null;
  @SerializedName("ext1Checksum")
  private String ext1Checksum = null;
  @SerializedName("ext2Checksum")
  private String ext2Checksum = null;

  /**
   * Only these three fields have chained setters. The remaining versions are set through
   * setNrfBlVersion and the other plain setters.
   */
  public VehicleUpdateRequest firmwareType(Integer firmwareType) {
    this.firmwareType = firmwareType;
    return this;
  }

  public VehicleUpdateRequest stmVersion(Integer stmVersion) {
    this.stmVersion = stmVersion;
    return this;
  }

  public VehicleUpdateRequest bleVersion(Integer bleVersion) {
    this.bleVersion = bleVersion;
    return this;
  }

  public Integer getFirmwareType() {
    return firmwareType;
  }

  public void setFirmwareType(Integer firmwareType) {
    this.firmwareType = firmwareType;
  }

  public Integer getStmVersion() {
    return stmVersion;
  }

  public void setStmVersion(Integer stmVersion) {
    this.stmVersion = stmVersion;
  }

  public Integer getBleVersion() {
    return bleVersion;
  }

  public void setBleVersion(Integer bleVersion) {
    this.bleVersion = bleVersion;
  }

  public Integer getNrfBlVersion() {
    return nrfBlVersion;
  }

  public void setNrfBlVersion(Integer nrfBlVersion) {
    this.nrfBlVersion = nrfBlVersion;
  }

  public Integer getExt1Version() {
    return ext1Version;
  }

  public void setExt1Version(Integer ext1Version) {
    this.ext1Version = ext1Version;
  }

  public Integer getExt2Version() {
    return ext2Version;
  }

  public void setExt2Version(Integer ext2Version) {
    this.ext2Version = ext2Version;
  }

  public Integer getStmBootloaderVersion() {
    return stmBootloaderVersion;
  }

  public void setStmBootloaderVersion(Integer stmBootloaderVersion) {
    this.stmBootloaderVersion = stmBootloaderVersion;
  }

  public Integer getBleBootloaderVersion() {
    return bleBootloaderVersion;
  }

  public void setBleBootloaderVersion(Integer bleBootloaderVersion) {
    this.bleBootloaderVersion = bleBootloaderVersion;
  }

  public List<String> getUpdateOrder() {
    return updateOrder;
  }

  public String getBleUpdateUrl() {
    return bleUpdateUrl;
  }

  public String getNrfBlUpdateUrl() {
    return nrfBlUpdateUrl;
  }

  public String getStmUpdateUrl() {
    return stmUpdateUrl;
  }

  public String getExt1UpdateUrl() {
    return ext1UpdateUrl;
  }

  public String getExt2UpdateUrl() {
    return ext2UpdateUrl;
  }

  public String getStmChecksum() {
    return stmChecksum;
  }

  public String getExt1Checksum() {
    return ext1Checksum;
  }

  public String getExt2Checksum() {
    return ext2Checksum;
  }

  @Override
  public String toString() {
    // Lists all seventeen fields, reply fields included, so one string shows both the request
    // values and the reply they were filled from.
    return "VehicleUpdateRequest{"
        + "firmwareType=" + firmwareType
        + ", stmVersion=" + stmVersion
        + ", bleVersion=" + bleVersion
        + ", nrfBlVersion=" + nrfBlVersion
        + ", ext1Version=" + ext1Version
        + ", ext2Version=" + ext2Version
        + ", stmBootloaderVersion=" + stmBootloaderVersion
        + ", bleBootloaderVersion=" + bleBootloaderVersion
        + ", updateOrder=" + updateOrder
        + ", bleUpdateUrl=" + bleUpdateUrl
        + ", nrfBlUpdateUrl=" + nrfBlUpdateUrl
        + ", stmUpdateUrl=" + stmUpdateUrl
        + ", ext1UpdateUrl=" + ext1UpdateUrl
        + ", ext2UpdateUrl=" + ext2UpdateUrl
        + ", stmChecksum=" + stmChecksum
        + ", ext1Checksum=" + ext1Checksum
        + ", ext2Checksum=" + ext2Checksum
        + "}";
  }
}
