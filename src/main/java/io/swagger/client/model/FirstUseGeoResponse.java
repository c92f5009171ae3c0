/*
 * Carries two lists that Gson reads from one response: the category objects and the id strings to
 * preselect. Both stay null, not empty, when the JSON omits them, so callers test for null before
 * iterating. Nothing here checks that each selected id matches a category's id.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Categories offered on first use for the user's location, with the ids to preselect.
 */
@ApiModel(description = "")
public class FirstUseGeoResponse {
  
  @SerializedName("categories")
  private List<ICategory> categories = null;

  
  /**
   * Held as plain strings; no link to the category objects is kept here.
   */
  @SerializedName("selectedIds")
  private List<String> selectedIds = null;

  @ApiModelProperty(value = "")
  public List<ICategory> getCategories() {
    return categories;
  }
  public void setCategories(List<ICategory> categories) {
    this.categories = categories;
  }

  @ApiModelProperty(value = "")
  public List<String> getSelectedIds() {
    return selectedIds;
  }
  public void setSelectedIds(List<String> selectedIds) {
    this.selectedIds = selectedIds;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirstUseGeoResponse {\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("  selectedIds: ").append(selectedIds).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
