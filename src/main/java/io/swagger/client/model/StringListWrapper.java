/*
 * Lets a bare list of strings travel as the value of a JSON object key; Gson fills the single
 * field, which stays null when the key is missing and may hold null entries.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Wrapper whose JSON key "list" maps to the list below.
 */
@ApiModel(description = "")
public class StringListWrapper {
  
  @SerializedName("list")
  private List<String> list = null;

  @ApiModelProperty(value = "")
  public List<String> getList() {
    return list;
  }
  public void setList(List<String> list) {
    this.list = list;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class StringListWrapper {\n");
    sb.append("  list: ").append(list).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
