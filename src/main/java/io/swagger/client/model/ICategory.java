/*
 * Mirrors one category record as Gson reads it: identity and naming strings, a visibility enum,
 * creator and timestamp data, follower and ranking numbers, an embedded IEntitySummary, a media
 * list and a string map. Every field starts null and stays null when its key is missing, so boxed
 * numbers and nested objects need null checks. Getters return the stored references and setters
 * keep the caller's objects. toString walks all thirteen fields in declaration order and nests the
 * multi-line text of king and of each media item.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A category (community).
 */
@ApiModel(description = "")
public class ICategory {
  
  public enum TypeEnum {
    @SerializedName("PUBLIC")
    PUBLIC("PUBLIC"),

    @SerializedName("PRIVATE")
    PRIVATE("PRIVATE");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("displayName")
  private String displayName = null;

  
  @SerializedName("type")
  private TypeEnum type = null;

  
  @SerializedName("url")
  private String url = null;

  
  @SerializedName("creatorId")
  private String creatorId = null;

  
  @SerializedName("created")
  private Date created = null;

  
  @SerializedName("updated")
  private Date updated = null;

  
  /**
   * Boxed Long: unboxing it to long while the key is absent throws NullPointerException.
   */
  @SerializedName("followerCount")
  private Long followerCount = null;

  
  /**
   * Boxed like followerCount; null means the response carried no ranking.
   */
  @SerializedName("ranking")
  private Integer ranking = null;

  
  /**
   * A nested summary whose own attributes map takes any JSON value, unlike the string-only map
   * below.
   */
  @SerializedName("king")
  private IEntitySummary king = null;

  
  @SerializedName("media")
  private List<IMedia> media = null;

  
  /**
   * Values are typed as strings, so a caller that needs a number parses it, for example
   * Integer.parseInt("12").
   */
  @SerializedName("attributes")
  private Map<String, String> attributes = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @ApiModelProperty(value = "")
  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @ApiModelProperty(value = "")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  @ApiModelProperty(value = "")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  @ApiModelProperty(value = "")
  public String getCreatorId() {
    return creatorId;
  }
  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  @ApiModelProperty(value = "")
  public Date getCreated() {
    return created;
  }
  public void setCreated(Date created) {
    this.created = created;
  }

  @ApiModelProperty(value = "")
  public Date getUpdated() {
    return updated;
  }
  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  @ApiModelProperty(value = "")
  public Long getFollowerCount() {
    return followerCount;
  }
  public void setFollowerCount(Long followerCount) {
    this.followerCount = followerCount;
  }

  @ApiModelProperty(value = "")
  public Integer getRanking() {
    return ranking;
  }
  public void setRanking(Integer ranking) {
    this.ranking = ranking;
  }

  @ApiModelProperty(value = "")
  public IEntitySummary getKing() {
    return king;
  }
  public void setKing(IEntitySummary king) {
    this.king = king;
  }

  @ApiModelProperty(value = "")
  public List<IMedia> getMedia() {
    return media;
  }
  public void setMedia(List<IMedia> media) {
    this.media = media;
  }

  @ApiModelProperty(value = "")
  public Map<String, String> getAttributes() {
    return attributes;
  }
  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ICategory {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  type: ").append(type).append("\n");
    sb.append("  url: ").append(url).append("\n");
    sb.append("  creatorId: ").append(creatorId).append("\n");
    sb.append("  created: ").append(created).append("\n");
    sb.append("  updated: ").append(updated).append("\n");
    sb.append("  followerCount: ").append(followerCount).append("\n");
    sb.append("  ranking: ").append(ranking).append("\n");
    // Appends king.toString(), which spans several lines, so its block sits inside this one
    // without extra indent.
    sb.append("  king: ").append(king).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("  attributes: ").append(attributes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
