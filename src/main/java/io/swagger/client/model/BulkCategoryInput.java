/*
 * Gson writes this as one JSON object whose categories array holds each CategoryInput in list
 * order. setCategories keeps the caller's own list, so changes made to that list later show up in
 * what is sent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Request body adding several categories to the user at once.
 */
@ApiModel(description = "")
public class BulkCategoryInput {
  
  @SerializedName("categories")
  private List<CategoryInput> categories = null;

  @ApiModelProperty(value = "")
  public List<CategoryInput> getCategories() {
    return categories;
  }
  public void setCategories(List<CategoryInput> categories) {
    this.categories = categories;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BulkCategoryInput {\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
