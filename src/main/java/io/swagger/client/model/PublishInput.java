/*
 * Holds the body of a publish request as eight independent fields that Gson reads and writes under
 * the JSON keys named in each SerializedName, so renaming a Java field leaves the wire format
 * alone while editing a key string changes it. Every field starts null and each setter stores
 * exactly what it is given. Nothing checks that a field is set or that fields agree with each
 * other, and toString renders all eight.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Request body publishing content.
 */
@ApiModel(description = "")
public class PublishInput {
  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("message")
  private String message = null;

  
  /**
   * The list passed to setMedia is stored by reference and getMedia returns that same list, so
   * later changes a caller makes to it show up in this request.
   */
  @SerializedName("media")
  private List<IMedia> media = null;

  
  @SerializedName("categoryIds")
  private List<String> categoryIds = null;

  
  @SerializedName("mentions")
  private List<IMention> mentions = null;

  
  @SerializedName("place")
  private Place place = null;

  
  /**
   * Kept apart from place, and nothing here makes the two agree, so a request may carry either,
   * both or neither.
   */
  @SerializedName("geoPoint")
  private Geometry geoPoint = null;

  
  @SerializedName("language")
  private String language = null;

  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @ApiModelProperty(value = "")
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  @ApiModelProperty(value = "")
  public List<IMedia> getMedia() {
    return media;
  }
  public void setMedia(List<IMedia> media) {
    this.media = media;
  }

  @ApiModelProperty(value = "")
  public List<String> getCategoryIds() {
    return categoryIds;
  }
  public void setCategoryIds(List<String> categoryIds) {
    this.categoryIds = categoryIds;
  }

  @ApiModelProperty(value = "")
  public List<IMention> getMentions() {
    return mentions;
  }
  public void setMentions(List<IMention> mentions) {
    this.mentions = mentions;
  }

  @ApiModelProperty(value = "")
  public Place getPlace() {
    return place;
  }
  public void setPlace(Place place) {
    this.place = place;
  }

  @ApiModelProperty(value = "")
  public Geometry getGeoPoint() {
    return geoPoint;
  }
  public void setGeoPoint(Geometry geoPoint) {
    this.geoPoint = geoPoint;
  }

  @ApiModelProperty(value = "")
  public String getLanguage() {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }


  @Override
  public String toString()  {
    // Values go through StringBuilder.append(Object), so an unset field prints as null; for
    // example an unset name renders as the line "  name: null", and lists print through their own
    // toString.
    StringBuilder sb = new StringBuilder();
    sb.append("class PublishInput {\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  message: ").append(message).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("  categoryIds: ").append(categoryIds).append("\n");
    sb.append("  mentions: ").append(mentions).append("\n");
    sb.append("  place: ").append(place).append("\n");
    sb.append("  geoPoint: ").append(geoPoint).append("\n");
    sb.append("  language: ").append(language).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
