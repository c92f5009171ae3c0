/*
 * Wraps a single Long under the JSON key long; the field is named _long because long is a reserved
 * word in Java.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class LongWrapper {
  
  @SerializedName("long")
  private Long _long = null;

  @ApiModelProperty(value = "")
  public Long getLong() {
    return _long;
  }
  public void setLong(Long _long) {
    this._long = _long;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LongWrapper {\n");
    
    // Prints the field name _long, not the JSON key.
    sb.append("  _long: ").append(_long).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
