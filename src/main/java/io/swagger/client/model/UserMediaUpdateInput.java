/*
 * Holds exactly one IMedia, not a list as in PublishInput, under the JSON key media; the object
 * passed in is stored by reference, and nothing here rejects null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body setting an image of the user.
 */
@ApiModel(description = "")
public class UserMediaUpdateInput {
  
  @SerializedName("media")
  private IMedia media = null;

  @ApiModelProperty(value = "")
  public IMedia getMedia() {
    return media;
  }
  public void setMedia(IMedia media) {
    this.media = media;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserMediaUpdateInput {\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
