/*
 * Holds a single boxed error code read by Gson from errorCode; it is null when the key is absent,
 * so unboxing getErrorCode() into an int would throw NullPointerException.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One error of a field, by code.
 */
@ApiModel(description = "")
public class VersyError {
  
  @SerializedName("errorCode")
  private Integer errorCode = null;

  @ApiModelProperty(value = "")
  public Integer getErrorCode() {
    return errorCode;
  }
  public void setErrorCode(Integer errorCode) {
    this.errorCode = errorCode;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VersyError {\n");
    sb.append("  errorCode: ").append(errorCode).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
