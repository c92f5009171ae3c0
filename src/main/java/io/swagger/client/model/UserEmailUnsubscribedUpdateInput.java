/*
 * Wraps one Boolean, emailUnsubscribed, as a Gson-mapped request body.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserEmailUnsubscribedUpdateInput  {
  
  /**
   * A Boolean wrapper rather than boolean, so null is a third state distinct from true and false,
   * and it is what a new instance holds.
   */
  @SerializedName("emailUnsubscribed")
  private Boolean emailUnsubscribed = null;

  /**
   * Get emailUnsubscribed
   * @return emailUnsubscribed
   **/
  @ApiModelProperty(required = true, value = "")
  public Boolean getEmailUnsubscribed() {
    return emailUnsubscribed;
  }

  /**
   * Marked required, but nothing here rejects null.
   */
  public void setEmailUnsubscribed(Boolean emailUnsubscribed) {
    this.emailUnsubscribed = emailUnsubscribed;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserEmailUnsubscribedUpdateInput {\n");
    
    sb.append("  emailUnsubscribed: ").append(emailUnsubscribed).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
