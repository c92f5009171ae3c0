/*
 * Pairs a category id with a new description text, both written by Gson under their field names.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body updating the description of a category.
 */
@ApiModel(description = "")
public class CategoryMetadataInput {
  
  @SerializedName("categoryId")
  private String categoryId = null;

  
  /**
   * Stored exactly as given, with no trimming or length limit, and an empty string is kept apart
   * from null.
   */
  @SerializedName("description")
  private String description = null;

  @ApiModelProperty(value = "")
  public String getCategoryId() {
    return categoryId;
  }
  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryMetadataInput {\n");
    sb.append("  categoryId: ").append(categoryId).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
