/*
 * Holds a compact entity record as Gson reads it: id, name, description, a media list and a
 * free-form attributes map. Other models embed it, such as ICategory's king and IFeedBookmark's
 * summary, so its toString output appears nested inside theirs. All fields start null, and the
 * getters return the stored references.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

/**
 * Short summary of a user or category; attributes hold extra values such as "type".
 */
@ApiModel(description = "")
public class IEntitySummary {
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("description")
  private String description = null;

  
  @SerializedName("media")
  private List<IMedia> media = null;

  
  /**
   * Values are typed Object, so Gson builds them by JSON kind. Strings stay String and numbers
   * become Double, so 3 reads as 3.0. Objects become maps and arrays become lists. ICategory's
   * attributes map, by contrast, holds only strings.
   */
  @SerializedName("attributes")
  private Map<String, Object> attributes = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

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
  public List<IMedia> getMedia() {
    return media;
  }
  public void setMedia(List<IMedia> media) {
    this.media = media;
  }

  @ApiModelProperty(value = "")
  public Map<String, Object> getAttributes() {
    return attributes;
  }
  public void setAttributes(Map<String, Object> attributes) {
    this.attributes = attributes;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IEntitySummary {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("  attributes: ").append(attributes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
