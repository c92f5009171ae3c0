/*
 * Gson fills both fields from the response, and either one stays null when its key is absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Whether a category of the searched name exists, and its id if so.
 */
@ApiModel(description = "")
public class CategoryExistsResponse {
  
  /**
   * Null means the key was missing, which is neither true nor false, so check for null before
   * unboxing.
   */
  @SerializedName("exists")
  private Boolean exists = null;

  
  /**
   * Nothing here ties this to exists, so the id may be present or null whatever exists holds.
   */
  @SerializedName("id")
  private String id = null;

  @ApiModelProperty(value = "")
  public Boolean getExists() {
    return exists;
  }
  public void setExists(Boolean exists) {
    this.exists = exists;
  }

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryExistsResponse {\n");
    sb.append("  exists: ").append(exists).append("\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
