/*
 * Gson reads the JSON array into a List of ICategory, keeping the array's order. A missing key
 * leaves the list null, while an empty array gives an empty list, so callers that must handle both
 * need a null check.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Wrapper whose JSON key "categories" maps to the list below.
 */
@ApiModel(description = "")
public class CategoryListWrapper {
  
  @SerializedName("categories")
  private List<ICategory> categories = null;

  @ApiModelProperty(value = "")
  public List<ICategory> getCategories() {
    return categories;
  }
  public void setCategories(List<ICategory> categories) {
    this.categories = categories;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryListWrapper {\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
