/*
 * Carries a single URL as a raw string under the key url; no parsing or validation happens here,
 * so a malformed or null value passes through as is.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body carrying one URL.
 */
@ApiModel(description = "")
public class URLInput {
  
  @SerializedName("url")
  private String url = null;

  @ApiModelProperty(value = "")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class URLInput {\n");
    sb.append("  url: ").append(url).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
