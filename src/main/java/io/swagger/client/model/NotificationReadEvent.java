/*
 * Carries the id of one notification under the "id" JSON key. The id starts null, and nothing here
 * requires it to be set before the object is serialized.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Marks one notification as read.
 */
@ApiModel(description = "")
public class NotificationReadEvent {
  
  @SerializedName("id")
  private String id = null;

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
    sb.append("class NotificationReadEvent {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
