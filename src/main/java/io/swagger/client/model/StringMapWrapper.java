/*
 * Lets a string-to-string map travel inside a JSON object; Gson chooses the Map implementation it
 * builds, and so the order toString prints entries in, and the field stays null when the key is
 * missing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * Wrapper whose JSON key "map" maps to the map below.
 */
@ApiModel(description = "")
public class StringMapWrapper {
  
  @SerializedName("map")
  private Map<String, String> map = null;

  @ApiModelProperty(value = "")
  public Map<String, String> getMap() {
    return map;
  }
  public void setMap(Map<String, String> map) {
    this.map = map;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class StringMapWrapper {\n");
    sb.append("  map: ").append(map).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
