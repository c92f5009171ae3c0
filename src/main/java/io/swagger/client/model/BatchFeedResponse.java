/*
 * Gson builds the map from the JSON object under the key map, one entry per id. If the key is
 * absent the whole map is null, and getMap returns the stored map itself. An id not in the answer
 * gives null from get, the same as an id mapped to null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * Users looked up in one batch, keyed by user id.
 */
@ApiModel(description = "")
public class BatchFeedResponse {
  
  @SerializedName("map")
  private Map<String, IFeedUser> map = null;

  @ApiModelProperty(value = "")
  public Map<String, IFeedUser> getMap() {
    return map;
  }
  public void setMap(Map<String, IFeedUser> map) {
    this.map = map;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatchFeedResponse {\n");
    sb.append("  map: ").append(map).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
