/*
 * Holds one entry of a direct-message user list as Gson reads it: an id, a display name and a
 * new-content flag. All three start null, the getters return the stored values directly, and
 * toString prints each field on its own line.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A user the signed-in user has direct messages with.
 */
@ApiModel(description = "")
public class IDirectMessagingUser {
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("displayName")
  private String displayName = null;

  
  /**
   * Boxed Boolean: null means the key was absent, which is distinct from false.
   * Boolean.TRUE.equals(getHasNewContent()) tests it without risking a NullPointerException on
   * unboxing.
   */
  @SerializedName("hasNewContent")
  private Boolean hasNewContent = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasNewContent() {
    return hasNewContent;
  }
  public void setHasNewContent(Boolean hasNewContent) {
    this.hasNewContent = hasNewContent;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IDirectMessagingUser {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  hasNewContent: ").append(hasNewContent).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
