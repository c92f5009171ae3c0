/*
 * Gson maps the JSON key boolean to the field _boolean, so {"boolean": true} reads back as
 * Boolean.TRUE and {} reads back as null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Wraps a single Boolean under the JSON key "boolean".
 */
@ApiModel(description = "")
public class BooleanWrapper {
  
  /**
   * The underscore is there because boolean is a Java keyword; the annotation keeps the JSON name.
   */
  @SerializedName("boolean")
  private Boolean _boolean = null;

  @ApiModelProperty(value = "")
  public Boolean getBoolean() {
    return _boolean;
  }
  public void setBoolean(Boolean _boolean) {
    this._boolean = _boolean;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BooleanWrapper {\n");
    sb.append("  _boolean: ").append(_boolean).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
