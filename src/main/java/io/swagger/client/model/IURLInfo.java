/*
 * Holds a URL summary as Gson reads it: a name, a description, an image URL and the URL as found
 * in the message. All four are plain strings that start null and stay null if their key is
 * missing. Nothing parses or checks them, and toString prints each on its own line.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Summary of a URL found in a message.
 */
@ApiModel(description = "")
public class IURLInfo {
  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("description")
  private String description = null;

  
  @SerializedName("imageUrl")
  private String imageUrl = null;

  
  /**
   * Kept apart from imageUrl; the two strings are stored and printed independently.
   */
  @SerializedName("originalUrl")
  private String originalUrl = null;

  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @ApiModelProperty(value = "")
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  @ApiModelProperty(value = "")
  public String getOriginalUrl() {
    return originalUrl;
  }
  public void setOriginalUrl(String originalUrl) {
    this.originalUrl = originalUrl;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IURLInfo {\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  imageUrl: ").append(imageUrl).append("\n");
    sb.append("  originalUrl: ").append(originalUrl).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
