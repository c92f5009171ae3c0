/*
 * Pairs a category id with an IMedia, both written by Gson under their field names. Nothing here
 * checks that both are set before the object is sent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body setting an image of a category.
 */
@ApiModel(description = "")
public class CategoryImageInput {
  
  @SerializedName("categoryId")
  private String categoryId = null;

  
  /**
   * Held by reference, so changes made to the IMedia after setMedia are seen through this object.
   */
  @SerializedName("media")
  private IMedia media = null;

  @ApiModelProperty(value = "")
  public String getCategoryId() {
    return categoryId;
  }
  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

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
    sb.append("class CategoryImageInput {\n");
    sb.append("  categoryId: ").append(categoryId).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
