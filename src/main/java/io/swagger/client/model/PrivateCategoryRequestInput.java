/*
 * Carries a category id and a user id as plain Strings under the JSON keys "categoryId" and
 * "userId". Both start null, and this class checks neither one before use.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body accepting or rejecting a user's request to join a private category.
 */
@ApiModel(description = "")
public class PrivateCategoryRequestInput {
  
  @SerializedName("categoryId")
  private String categoryId = null;

  
  @SerializedName("userId")
  private String userId = null;

  @ApiModelProperty(value = "")
  public String getCategoryId() {
    return categoryId;
  }
  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  @ApiModelProperty(value = "")
  public String getUserId() {
    return userId;
  }
  public void setUserId(String userId) {
    this.userId = userId;
  }


  /**
   * Prints both ids on indented lines, and an unset id appears as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PrivateCategoryRequestInput {\n");
    sb.append("  categoryId: ").append(categoryId).append("\n");
    sb.append("  userId: ").append(userId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
