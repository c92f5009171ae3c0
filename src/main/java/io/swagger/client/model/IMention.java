/*
 * Marks one mention as Gson reads it: the mentioned id plus start and end positions. Nothing
 * checks that startPos is at most endPos or that both lie inside the message. Whether endPos is
 * inclusive is not fixed here.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A mention of a user in a message, from startPos to endPos.
 */
@ApiModel(description = "")
public class IMention {
  
  @SerializedName("id")
  private String id = null;

  
  /**
   * Boxed Integer: unboxing a missing position throws NullPointerException, so test both positions
   * for null before using them to cut a substring.
   */
  @SerializedName("startPos")
  private Integer startPos = null;

  
  @SerializedName("endPos")
  private Integer endPos = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public Integer getStartPos() {
    return startPos;
  }
  public void setStartPos(Integer startPos) {
    this.startPos = startPos;
  }

  @ApiModelProperty(value = "")
  public Integer getEndPos() {
    return endPos;
  }
  public void setEndPos(Integer endPos) {
    this.endPos = endPos;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IMention {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  startPos: ").append(startPos).append("\n");
    sb.append("  endPos: ").append(endPos).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
