/*
 * Holds one vehicle's update details as a mutable bean extending BaseDomain: boxed version
 * numbers, three checksum strings, a BLE name and address, and an ordered list of strings. Each
 * value has a plain getter and setter with no checks or conversion.
 */
package com.valberex.architecture.component.vehicle.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

import java.util.List;

public class VehicleUpdateInfo extends BaseDomain {

  /**
   * The type and version fields are boxed Integer, so each reads as null until its setter runs.
   * Unboxing an unset one into an int throws NullPointerException.
   */
  private Integer firmwareType;
  private Integer stmBootloaderVersion;
  private Integer bleBootloaderVersion;
  private Integer softDeviceVersion;

  private Integer stmVersion;
  private Integer bleVersion;

  private String bleName;
  private String bleAdr;
  /**
   * The setter keeps the very list reference it receives, and the getter hands that same reference
   * back. Edits made through either side show up in this object, and the list keeps the order the
   * caller gave it.
   */
  private List<String> updateOrder;

  /**
   * Checksums are stored as plain strings, with no format or length check.
   */
  private String stmChecksum;
  private String bleChecksum;
  private String softDeviceChecksum;

  public Integer getFirmwareType() {
    return firmwareType;
  }

  public void setFirmwareType(Integer firmwareType) {
    this.firmwareType = firmwareType;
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

  public Integer getSoftDeviceVersion() {
    return softDeviceVersion;
  }

  public void setSoftDeviceVersion(Integer softDeviceVersion) {
    this.softDeviceVersion = softDeviceVersion;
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

  public String getBleName() {
    return bleName;
  }

  public void setBleName(String bleName) {
    this.bleName = bleName;
  }

  public String getBleAdr() {
    return bleAdr;
  }

  public void setBleAdr(String bleAdr) {
    this.bleAdr = bleAdr;
  }

  public List<String> getUpdateOrder() {
    return updateOrder;
  }

  public void setUpdateOrder(List<String> updateOrder) {
    this.updateOrder = updateOrder;
  }

  public String getStmChecksum() {
    return stmChecksum;
  }

  public void setStmChecksum(String stmChecksum) {
    this.stmChecksum = stmChecksum;
  }

  public String getBleChecksum() {
    return bleChecksum;
  }

  public void setBleChecksum(String bleChecksum) {
    this.bleChecksum = bleChecksum;
  }

  public String getSoftDeviceChecksum() {
    return softDeviceChecksum;
  }

  public void setSoftDeviceChecksum(String softDeviceChecksum) {
    this.softDeviceChecksum = softDeviceChecksum;
  }
}
