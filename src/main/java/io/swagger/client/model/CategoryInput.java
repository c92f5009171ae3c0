/*
 * Describes one category by a name, a shown name, a type string, media and a string-to-string
 * attribute map. Gson writes each of them under its field name, and BulkCategoryInput sends a list
 * of these objects.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * A category to create or add; type is the category type as text, e.g. "PRIVATE".
 */
@ApiModel(description = "")
public class CategoryInput {
  
  @SerializedName("name")
  private String name = null;

  
  /**
   * Nothing here links this to name: setting one never fills in the other.
   */
  @SerializedName("displayName")
  private String displayName = null;

  
  /**
   * Any string is accepted, since there is no enum, so a misspelt type passes through this class
   * unchanged.
   */
  @SerializedName("type")
  private String type = null;

  
  @SerializedName("media")
  private IMedia media = null;

  
  /**
   * Both keys and values are strings, so numbers or flags must be turned into text before they go
   * in, for example "3" rather than 3.
   */
  @SerializedName("attributes")
  private Map<String, String> attributes = null;

  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @ApiModelProperty(value = "")
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @ApiModelProperty(value = "")
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }

  @ApiModelProperty(value = "")
  public IMedia getMedia() {
    return media;
  }
  public void setMedia(IMedia media) {
    this.media = media;
  }

  @ApiModelProperty(value = "")
  public Map<String, String> getAttributes() {
    return attributes;
  }
  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryInput {\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  type: ").append(type).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("  attributes: ").append(attributes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
