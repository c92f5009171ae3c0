/*
 * Wraps a single device token for the push registration body under the JSON key deviceToken; the
 * token stays null until setDeviceToken is called, and toString then prints it as null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body registering the device for push.
 */
@ApiModel(description = "")
public class PushRegistrationInput {
  
  @SerializedName("deviceToken")
  private String deviceToken = null;

  @ApiModelProperty(value = "")
  public String getDeviceToken() {
    return deviceToken;
  }
  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PushRegistrationInput {\n");
    sb.append("  deviceToken: ").append(deviceToken).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
