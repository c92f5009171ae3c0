/*
 * Wraps a single list of category ID strings as a Gson-mapped request body under the key
 * orderedCategoryIds.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class UserCategoryOrderInput  {
  
  /**
   * The list order is the data: it is kept as given, and the getter hands back the same list
   * object, not a copy.
   */
  @SerializedName("orderedCategoryIds")
  private List<String> orderedCategoryIds = null;

  /**
   * A list of category IDs in order
   * @return orderedCategoryIds
   **/
  @ApiModelProperty(required = true, value = "")
  public List<String> getOrderedCategoryIds() {
    return orderedCategoryIds;
  }

  /**
   * Marked required, yet the setter accepts null and checks nothing.
   */
  public void setOrderedCategoryIds(List<String> orderedCategoryIds) {
    this.orderedCategoryIds = orderedCategoryIds;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserCategoryOrderInput {\n");
    
    sb.append("  orderedCategoryIds: ").append(orderedCategoryIds).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
