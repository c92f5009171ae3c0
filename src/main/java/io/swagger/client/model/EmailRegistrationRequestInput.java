/*
 * Collects the six values of a new e-mail account, each written by Gson under a JSON key equal to
 * its field name. The class itself enforces nothing, so a field the caller never sets stays null.
 * Which of the six values may be missing is left to whatever receives the request.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body of an e-mail registration.
 */
@ApiModel(description = "")
public class EmailRegistrationRequestInput {
  
  @SerializedName("email")
  private String email = null;

  
  @SerializedName("password")
  private String password = null;

  
  /**
   * Free text stored as given, with no length or character rule applied here.
   */
  @SerializedName("displayName")
  private String displayName = null;

  
  /**
   * Kept as an opaque id string; this class neither creates nor checks it.
   */
  @SerializedName("versyLiteId")
  private String versyLiteId = null;

  
  /**
   * May be left null, since nothing here requires it.
   */
  @SerializedName("campaignCode")
  private String campaignCode = null;

  
  /**
   * A plain string, so the format of the language value, whether a code or a name, is set by the
   * caller and not by this class.
   */
  @SerializedName("language")
  private String language = null;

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
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @ApiModelProperty(value = "")
  public String getVersyLiteId() {
    return versyLiteId;
  }
  public void setVersyLiteId(String versyLiteId) {
    this.versyLiteId = versyLiteId;
  }

  @ApiModelProperty(value = "")
  public String getCampaignCode() {
    return campaignCode;
  }
  public void setCampaignCode(String campaignCode) {
    this.campaignCode = campaignCode;
  }

  @ApiModelProperty(value = "")
  public String getLanguage() {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EmailRegistrationRequestInput {\n");
    sb.append("  email: ").append(email).append("\n");
    sb.append("  password: ").append(password).append("\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  versyLiteId: ").append(versyLiteId).append("\n");
    sb.append("  campaignCode: ").append(campaignCode).append("\n");
    sb.append("  language: ").append(language).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
