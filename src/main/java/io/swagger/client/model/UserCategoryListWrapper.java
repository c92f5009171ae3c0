/*
 * Wraps a list of IUserCategory objects so it can be read or sent as the value of one JSON key.
 * The list is stored and returned by reference, stays null when the key is absent, and toString
 * prints it through the list's own toString.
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
public class UserCategoryListWrapper {
  
  @SerializedName("categories")
  private List<IUserCategory> categories = null;

  @ApiModelProperty(value = "")
  public List<IUserCategory> getCategories() {
    return categories;
  }
  public void setCategories(List<IUserCategory> categories) {
    this.categories = categories;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserCategoryListWrapper {\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
