/*
 * Holds the list of allowed ids that Gson reads from "allowedIds". An absent key leaves null
 * rather than an empty list, and the getter returns the list object itself.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Access list of an item of content.
 */
@ApiModel(description = "")
public class IACL {
  
  @SerializedName("allowedIds")
  private List<String> allowedIds = null;

  @ApiModelProperty(value = "")
  public List<String> getAllowedIds() {
    return allowedIds;
  }
  public void setAllowedIds(List<String> allowedIds) {
    this.allowedIds = allowedIds;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IACL {\n");
    // Prints the list through its own toString, for example [a, b].
    sb.append("  allowedIds: ").append(allowedIds).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
