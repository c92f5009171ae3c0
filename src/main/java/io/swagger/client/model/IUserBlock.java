/*
 * Carries one blocked user's id, which Gson reads from and writes to the "blockedId" JSON key. The
 * field starts null, so it stays null whenever that key is missing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A block of one user by another.
 */
@ApiModel(description = "")
public class IUserBlock {
  
  @SerializedName("blockedId")
  private String blockedId = null;

  @ApiModelProperty(value = "")
  public String getBlockedId() {
    return blockedId;
  }
  public void setBlockedId(String blockedId) {
    this.blockedId = blockedId;
  }


  /**
   * Prints the id on its own indented line, and a null id shows as the text "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IUserBlock {\n");
    sb.append("  blockedId: ").append(blockedId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
