/*
 * Carries the account e-mail, the new password and the reset token together, each written by Gson
 * under its own key. No field is checked or required here, so a request built without one of them
 * simply has that field null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body setting a new password with the token sent by e-mail.
 */
@ApiModel(description = "")
public class EmailPasswordResetRequestInput {
  
  @SerializedName("email")
  private String email = null;

  
  @SerializedName("password")
  private String password = null;

  
  /**
   * Held as an opaque string and sent back unchanged.
   */
  @SerializedName("token")
  private String token = null;

  @ApiModelProperty(value = "")
  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }

  @ApiModelProperty(value = "")
  public String getPassword() {
    return password;
  }
  public void setPassword(String password) {
    this.password = password;
  }

  @ApiModelProperty(value = "")
  public String getToken() {
    return token;
  }
  public void setToken(String token) {
    this.token = token;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EmailPasswordResetRequestInput {\n");
    sb.append("  email: ").append(email).append("\n");
    sb.append("  password: ").append(password).append("\n");
    sb.append("  token: ").append(token).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
