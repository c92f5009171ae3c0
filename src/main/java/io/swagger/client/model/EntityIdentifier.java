/*
 * A single id string that Gson writes and reads under the key entityId. getEntityId returns null
 * until the id is set or parsed.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Identifies one entity by its id.
 */
@ApiModel(description = "")
public class EntityIdentifier {
  
  @SerializedName("entityId")
  private String entityId = null;

  @ApiModelProperty(value = "")
  public String getEntityId() {
    return entityId;
  }
  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntityIdentifier {\n");
    sb.append("  entityId: ").append(entityId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
