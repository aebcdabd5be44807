/*
 * Value type for where one value sits in a registry. It is filled by Gson or built by chaining the
 * setter-style methods, and two specs parsed separately compare equal when all four fields match.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Where a value lies in a registry: the 2-byte registry id (4 upper case hex digits), the byte
 * calculation such as "[4] &amp; 0xFF &lt;&lt; 8 + [5] &amp; 0xFF", signed or unsigned, and how to show it.
 */
public class RegistryDataParseInfo {
  /**
   * Gson maps the JSON strings "signed" and "unsigned" to these constants, and any other string
   * leaves type null.
   */
  public enum TypeEnum {
    @SerializedName("signed") SIGNED,
    @SerializedName("unsigned") UNSIGNED
  }

  @SerializedName("registryId")
  private String registryId = null;
  @SerializedName("calculation")
  private String calculation = null;
  @SerializedName("type")
  private TypeEnum type = null;
  @SerializedName("show")
  private String show = null;

  /**
   * Each of these four sets one field and returns this, so a whole spec can be built in one
   * chained expression.
   */
  public RegistryDataParseInfo registryId(String registryId) {
    this.registryId = registryId;
    return this;
  }

  public RegistryDataParseInfo calculation(String calculation) {
    this.calculation = calculation;
    return this;
  }

  public RegistryDataParseInfo type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public RegistryDataParseInfo show(String show) {
    this.show = show;
    return this;
  }

  public String getRegistryId() {
    return registryId;
  }

  public String getCalculation() {
    return calculation;
  }

  public TypeEnum getType() {
    return type;
  }

  public String getShow() {
    return show;
  }

  @Override
  public boolean equals(Object o) {
    // Also rejects null, since instanceof is false for it.
    if (!(o instanceof RegistryDataParseInfo)) return false;
    RegistryDataParseInfo other = (RegistryDataParseInfo) o;
    // Enum constants are singletons, so == on type gives the same answer as equals.
    return Objects.equals(registryId, other.registryId) && Objects.equals(calculation, other.calculation)
        && type == other.type && Objects.equals(show, other.show);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal specs always get equal hash
    // codes.
    return Objects.hash(registryId, calculation, type, show);
  }

  @Override
  public String toString() {
    return "RegistryDataParseInfo{registryId=" + registryId + ", calculation=" + calculation + ", type=" + type + ", show=" + show + "}";
  }
}
