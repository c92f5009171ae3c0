/*
 * Pairs the identifier of the thing being reported with a reason, both plain strings that Gson
 * maps to the keys entityIdentifier and reason. Neither is required or validated here, so a
 * request can be built with either left null, and toString prints both.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body reporting content or a user.
 */
@ApiModel(description = "")
public class ReportInput {
  
  @SerializedName("entityIdentifier")
  private String entityIdentifier = null;

  
  @SerializedName("reason")
  private String reason = null;

  @ApiModelProperty(value = "")
  public String getEntityIdentifier() {
    return entityIdentifier;
  }
  public void setEntityIdentifier(String entityIdentifier) {
    this.entityIdentifier = entityIdentifier;
  }

  @ApiModelProperty(value = "")
  public String getReason() {
    return reason;
  }
  public void setReason(String reason) {
    this.reason = reason;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReportInput {\n");
    sb.append("  entityIdentifier: ").append(entityIdentifier).append("\n");
    sb.append("  reason: ").append(reason).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
