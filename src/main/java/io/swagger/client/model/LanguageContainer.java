/*
 * Binds the "languages" JSON key to a list of strings. The list stays null when the key is
 * missing, and it is shared by reference through the getter and setter.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Wrapper whose JSON key "languages" maps to the language codes below.
 */
@ApiModel(description = "")
public class LanguageContainer {
  
  @SerializedName("languages")
  private List<String> languages = null;

  @ApiModelProperty(value = "")
  public List<String> getLanguages() {
    return languages;
  }
  public void setLanguages(List<String> languages) {
    this.languages = languages;
  }


  /**
   * The list prints in the List's own format, for example "[en, fr]", or as "null" when unset.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LanguageContainer {\n");
    sb.append("  languages: ").append(languages).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
