/*
 * Names two identifiers for a share request, contentId and parentId, each mapped by Gson to the
 * key of the same name. Both are free-form strings with no checks, so nothing here stops them
 * being null, empty or equal; toString prints both.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body sharing content into a parent.
 */
@ApiModel(description = "")
public class ShareInput {
  
  @SerializedName("contentId")
  private String contentId = null;

  
  @SerializedName("parentId")
  private String parentId = null;

  @ApiModelProperty(value = "")
  public String getContentId() {
    return contentId;
  }
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  @ApiModelProperty(value = "")
  public String getParentId() {
    return parentId;
  }
  public void setParentId(String parentId) {
    this.parentId = parentId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ShareInput {\n");
    sb.append("  contentId: ").append(contentId).append("\n");
    sb.append("  parentId: ").append(parentId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
