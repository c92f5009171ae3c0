/*
 * Gson fills the three fields from their JSON names, and any key missing from the response leaves
 * its field null. toString prints each field on its own line, showing a null as the word null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Answer to a sign-in or registration: the bearer token, the signed-in user and whether the account was just created.
 */
@ApiModel(description = "")
public class AccessToken {
  
  @SerializedName("token")
  private String token = null;

  
  @SerializedName("user")
  private IUserPrivate user = null;

  
  /**
   * A Boolean rather than a boolean, so an absent flag reads as null. Unboxing it into a boolean
   * without a null check throws NullPointerException.
   */
  @SerializedName("newRegistration")
  private Boolean newRegistration = null;

  @ApiModelProperty(value = "")
  public String getToken() {
    return token;
  }
  public void setToken(String token) {
    this.token = token;
  }

  @ApiModelProperty(value = "")
  public IUserPrivate getUser() {
    return user;
  }
  public void setUser(IUserPrivate user) {
    this.user = user;
  }

  @ApiModelProperty(value = "")
  public Boolean getNewRegistration() {
    return newRegistration;
  }
  public void setNewRegistration(Boolean newRegistration) {
    this.newRegistration = newRegistration;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AccessToken {\n");
    sb.append("  token: ").append(token).append("\n");
    sb.append("  user: ").append(user).append("\n");
    sb.append("  newRegistration: ").append(newRegistration).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
