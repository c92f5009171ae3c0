/*
 * Holds a phone number and a web site as plain Strings bound to the JSON keys "phoneNumber" and
 * "webSite". Both start null and are stored without any format checks.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Details of one place beyond its name and address: how to reach it.
 */
@ApiModel(description = "")
public class PlaceDetail {

  @SerializedName("phoneNumber")
  private String phoneNumber = null;

  @SerializedName("webSite")
  private String webSite = null;

  @ApiModelProperty(value = "")
  public String getPhoneNumber() {
    return phoneNumber;
  }
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @ApiModelProperty(value = "")
  public String getWebSite() {
    return webSite;
  }
  public void setWebSite(String webSite) {
    this.webSite = webSite;
  }

  /**
   * Prints both fields on indented lines, and either one shows as "null" when unset.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PlaceDetail {\n");
    sb.append("  phoneNumber: ").append(phoneNumber).append("\n");
    sb.append("  webSite: ").append(webSite).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
