/*
 * Holds a list of content id strings under the JSON key contentIds; the list is null when the key
 * is absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class PollDeltaResponse {
  
  @SerializedName("contentIds")
  private List<String> contentIds = null;

  @ApiModelProperty(value = "")
  public List<String> getContentIds() {
    return contentIds;
  }
  public void setContentIds(List<String> contentIds) {
    this.contentIds = contentIds;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PollDeltaResponse {\n");
    
    // An empty list prints as [] and an absent one as null.
    sb.append("  contentIds: ").append(contentIds).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
