/*
 * Two strings that Gson writes under the keys email and password. Nothing here trims or checks
 * them, so whatever the caller sets is exactly what goes out, and a field never set stays null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of an e-mail sign-in.
 */
@ApiModel(description = "")
public class EmailLoginRequestInput {
  
  @SerializedName("email")
  private String email = null;

  
  @SerializedName("password")
  private String password = null;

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


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EmailLoginRequestInput {\n");
    sb.append("  email: ").append(email).append("\n");
    sb.append("  password: ").append(password).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
