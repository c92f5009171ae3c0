/*
 * Gathers six profile strings that Gson maps to the keys in each SerializedName. Each field is
 * independent and starts null; what a null field does to the stored profile is not decided in this
 * class. Nothing checks formats, so an email address or web site is sent exactly as set, and
 * toString prints every value.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body updating the user's profile.
 */
@ApiModel(description = "")
public class UserUpdateInput {
  
  @SerializedName("displayName")
  private String displayName = null;

  
  @SerializedName("description")
  private String description = null;

  
  @SerializedName("location")
  private String location = null;

  
  /**
   * The JSON key is webSite with a capital S; matching the wire format relies on that exact
   * spelling.
   */
  @SerializedName("webSite")
  private String webSite = null;

  
  /**
   * Free text rather than an enum, so any string set here is sent unchecked.
   */
  @SerializedName("gender")
  private String gender = null;

  
  @SerializedName("emailAddress")
  private String emailAddress = null;

  @ApiModelProperty(value = "")
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @ApiModelProperty(value = "")
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
  }

  @ApiModelProperty(value = "")
  public String getWebSite() {
    return webSite;
  }
  public void setWebSite(String webSite) {
    this.webSite = webSite;
  }

  @ApiModelProperty(value = "")
  public String getGender() {
    return gender;
  }
  public void setGender(String gender) {
    this.gender = gender;
  }

  @ApiModelProperty(value = "")
  public String getEmailAddress() {
    return emailAddress;
  }
  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserUpdateInput {\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  location: ").append(location).append("\n");
    sb.append("  webSite: ").append(webSite).append("\n");
    sb.append("  gender: ").append(gender).append("\n");
    sb.append("  emailAddress: ").append(emailAddress).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
