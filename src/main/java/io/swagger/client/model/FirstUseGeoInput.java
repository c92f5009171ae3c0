/*
 * Request body carrying the language, the result limit and the user's location for a category
 * lookup. Each field is a nullable box bound by Gson to its own JSON key and exposed through a
 * getter and setter pair.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class FirstUseGeoInput {
  
  @SerializedName("language")
  private String language = null;

  
  /**
   * Boxed Integer, so an unset limit stays null, and Gson by default leaves null fields out,
   * instead of sending zero.
   */
  @SerializedName("maxResults")
  private Integer maxResults = null;

  
  @SerializedName("geoPoint")
  private Geometry geoPoint = null;

  /**
   * The language to fetch categories for
   **/
  @ApiModelProperty(value = "The language to fetch categories for")
  public String getLanguage() {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * The number of categories to fetch
   **/
  @ApiModelProperty(value = "The number of categories to fetch")
  public Integer getMaxResults() {
    return maxResults;
  }
  public void setMaxResults(Integer maxResults) {
    this.maxResults = maxResults;
  }

  /**
   * The location of the user
   **/
  @ApiModelProperty(value = "The location of the user")
  public Geometry getGeoPoint() {
    return geoPoint;
  }
  public void setGeoPoint(Geometry geoPoint) {
    this.geoPoint = geoPoint;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirstUseGeoInput {\n");
    
    sb.append("  language: ").append(language).append("\n");
    sb.append("  maxResults: ").append(maxResults).append("\n");
    // Geometry prints through its own toString, nested inside this one.
    sb.append("  geoPoint: ").append(geoPoint).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
