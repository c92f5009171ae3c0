/*
 * Holds one identifier string that Gson fills from the JSON key "identifier". The getter hands
 * back the stored reference, and toString prints it.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Wraps the identifier of a created or resolved entity.
 */
@ApiModel(description = "")
public class EntityIdentifierWrapper {
  
  @SerializedName("identifier")
  private String identifier = null;

  @ApiModelProperty(value = "")
  public String getIdentifier() {
    return identifier;
  }
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntityIdentifierWrapper {\n");
    // StringBuilder.append writes the text null when the key was absent from the JSON.
    sb.append("  identifier: ").append(identifier).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
