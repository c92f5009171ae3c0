/*
 * Gson writes the map as a JSON object with one key per content id and an integer count as its
 * value. For example, id a seen twice and id b seen once become {"a":2,"b":1}.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * Request body reporting how often each content id was seen.
 */
@ApiModel(description = "")
public class ContentImpressions {
  
  @SerializedName("content")
  private Map<String, Integer> content = null;

  @ApiModelProperty(value = "")
  public Map<String, Integer> getContent() {
    return content;
  }
  public void setContent(Map<String, Integer> content) {
    this.content = content;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ContentImpressions {\n");
    sb.append("  content: ").append(content).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
