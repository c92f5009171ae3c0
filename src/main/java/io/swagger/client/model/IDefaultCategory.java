/*
 * Wraps one EntityIdentifier that Gson reads from the key "category". It stays null when the key
 * is absent, and toString embeds that object's own text or null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A default category, named by its identifier.
 */
@ApiModel(description = "")
public class IDefaultCategory {
  
  @SerializedName("category")
  private EntityIdentifier category = null;

  @ApiModelProperty(value = "")
  public EntityIdentifier getCategory() {
    return category;
  }
  public void setCategory(EntityIdentifier category) {
    this.category = category;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IDefaultCategory {\n");
    // Relies on EntityIdentifier's own toString for the nested text.
    sb.append("  category: ").append(category).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
