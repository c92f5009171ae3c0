/*
 * Describes one media item as Gson reads it: id, URL, MIME type, a string attribute map and a list
 * of child IMedia, which makes the type recursive. toString recurses through childMedia, so the
 * depth of the output follows the nesting depth of the data. Fields start null, and the getters
 * return the stored objects.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

/**
 * A media item; attributes hold its category (e.g. "thumbnail"), width, height and so on.
 */
@ApiModel(description = "")
public class IMedia {
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("mediaUrl")
  private String mediaUrl = null;

  
  @SerializedName("mimeType")
  private String mimeType = null;

  
  /**
   * Values are strings, so numeric attributes such as width arrive as text.
   * Integer.parseInt("640") gives 640, and a missing key gives null from get.
   */
  @SerializedName("attributes")
  private Map<String, String> attributes = null;

  
  /**
   * Each child is a full IMedia with its own attributes and children; the list is null when
   * absent.
   */
  @SerializedName("childMedia")
  private List<IMedia> childMedia = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getMediaUrl() {
    return mediaUrl;
  }
  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  @ApiModelProperty(value = "")
  public String getMimeType() {
    return mimeType;
  }
  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  @ApiModelProperty(value = "")
  public Map<String, String> getAttributes() {
    return attributes;
  }
  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }

  @ApiModelProperty(value = "")
  public List<IMedia> getChildMedia() {
    return childMedia;
  }
  public void setChildMedia(List<IMedia> childMedia) {
    this.childMedia = childMedia;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IMedia {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  mediaUrl: ").append(mediaUrl).append("\n");
    sb.append("  mimeType: ").append(mimeType).append("\n");
    sb.append("  attributes: ").append(attributes).append("\n");
    sb.append("  childMedia: ").append(childMedia).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
