/*
 * Gson reads the properties object into a map of plain values. With Object as the value type, a
 * JSON number such as 3 arrives as the Double 3.0, a nested object as a Map and an array as a
 * List, so readers must cast to match.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * Content payload of a campaign: the texts, images and action that CampaignFragment shows, keyed
 * as its property names.
 */
@ApiModel(description = "")
public class CampaignPayload {
  
  @SerializedName("properties")
  private Map<String, Object> properties = null;

  @ApiModelProperty(value = "")
  public Map<String, Object> getProperties() {
    return properties;
  }
  public void setProperties(Map<String, Object> properties) {
    this.properties = properties;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CampaignPayload {\n");
    
    sb.append("  properties: ").append(properties).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
