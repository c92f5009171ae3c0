/*
 * Extends IFeedEntry with a content item's name, message text and media list; the id comes from
 * the superclass. toString embeds the superclass block before these three fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * An item of content as a feed entry.
 */
@ApiModel(description = "")
public class IFeedContent extends IFeedEntry {
  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("message")
  private String message = null;

  
  /**
   * Null when absent rather than empty. Each element is an IMedia that can carry child media of
   * its own.
   */
  @SerializedName("media")
  private List<IMedia> media = null;

  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  @ApiModelProperty(value = "")
  public List<IMedia> getMedia() {
    return media;
  }
  public void setMedia(List<IMedia> media) {
    this.media = media;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IFeedContent {\n");
    // Same layout as in IFeedBookmark: the nested block is followed by a blank line, and its
    // closing brace carries no indent.
    sb.append("  " + super.toString()).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  message: ").append(message).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
