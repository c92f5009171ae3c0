/*
 * Describes how a content item was shared into its present location: the sharing user, the date,
 * the id of the original content and whether the share is redacted. All four are marked required
 * in metadata, but they start null and are filled by Gson from matching JSON keys.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel(description = "")
public class IShareInfo {
  
  @SerializedName("sharer")
  private IFeedUser sharer = null;

  
  @SerializedName("dateShared")
  private Date dateShared = null;

  
  @SerializedName("sharedContentId")
  private String sharedContentId = null;

  
  /**
   * Boxed Boolean with three states: true, false, and null when the key was absent. Unboxing a
   * null into a boolean throws NullPointerException.
   */
  @SerializedName("redacted")
  private Boolean redacted = null;

  /**
   * The user who shared this item of content to this present location
   **/
  @ApiModelProperty(required = true, value = "The user who shared this item of content to this present location")
  public IFeedUser getSharer() {
    return sharer;
  }
  public void setSharer(IFeedUser sharer) {
    this.sharer = sharer;
  }

  /**
   * The date this object was shared in the system
   **/
  @ApiModelProperty(required = true, value = "The date this object was shared in the system")
  public Date getDateShared() {
    return dateShared;
  }
  public void setDateShared(Date dateShared) {
    this.dateShared = dateShared;
  }

  /**
   * The Id of the orginal item of content that was shared
   **/
  @ApiModelProperty(required = true, value = "The Id of the orginal item of content that was shared")
  public String getSharedContentId() {
    return sharedContentId;
  }
  public void setSharedContentId(String sharedContentId) {
    this.sharedContentId = sharedContentId;
  }

  /**
   * Is the share itself redacted
   **/
  @ApiModelProperty(required = true, value = "Is the share itself redacted")
  public Boolean getRedacted() {
    return redacted;
  }
  public void setRedacted(Boolean redacted) {
    this.redacted = redacted;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IShareInfo {\n");
    
    // The sharer prints through its own toString, so its fields appear nested on these lines.
    sb.append("  sharer: ").append(sharer).append("\n");
    sb.append("  dateShared: ").append(dateShared).append("\n");
    sb.append("  sharedContentId: ").append(sharedContentId).append("\n");
    sb.append("  redacted: ").append(redacted).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
