/*
 * The same wrapper shape as the category list, but each element is read as an IDefaultCategory.
 * Gson leaves the list null when the key is missing and gives an empty list when the JSON array is
 * empty.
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
public class DefaultCategoryListWrapper {
  
  @SerializedName("categories")
  private List<IDefaultCategory> categories = null;

  @ApiModelProperty(value = "")
  public List<IDefaultCategory> getCategories() {
    return categories;
  }
  public void setCategories(List<IDefaultCategory> categories) {
    this.categories = categories;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DefaultCategoryListWrapper {\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
