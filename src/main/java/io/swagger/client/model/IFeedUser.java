/*
 * Holds a user as shown in feed data, read by Gson: identity strings, profile text, creator id and
 * timestamps, a follower count, a special type, a versyStar flag and media. It mirrors IUser
 * closely, but it has followerCount and versyStar where IUser has lastSeen. It also declares its
 * own SpecialTypeEnum, so moving data between the two classes needs a field-by-field copy and a
 * constant mapping. Every field starts null, getters and setters pass references straight through,
 * and toString prints all fourteen fields in order.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

/**
 * Public view of a user as it appears in feeds.
 */
@ApiModel(description = "")
public class IFeedUser {
  
  /**
   * Separate from IUser.SpecialTypeEnum even though both have the single constant Premium; convert
   * with valueOf(other.name()). Gson reads any specialType text other than Premium as null, and
   * null also means that no special type was sent.
   */
  public enum SpecialTypeEnum {
    @SerializedName("Premium")
    Premium("Premium");

    /**
     * Equals the wire text, so toString returns Premium, the same string that Gson writes.
     */
    private String value;

    SpecialTypeEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }
  
  @SerializedName("id")
  private String id = null;

  
  /**
   * username, name and displayName are three independent fields. Nothing here derives one from
   * another, so a caller choosing which to show must handle each one being null.
   */
  @SerializedName("username")
  private String username = null;

  
  @SerializedName("name")
  private String name = null;

  
  @SerializedName("displayName")
  private String displayName = null;

  
  @SerializedName("description")
  private String description = null;

  
  @SerializedName("location")
  private String location = null;

  
  @SerializedName("webSite")
  private String webSite = null;

  
  @SerializedName("creatorId")
  private String creatorId = null;

  
  /**
   * created and updated are java.util.Date objects returned by reference, so changing a returned
   * Date changes this instance.
   */
  @SerializedName("created")
  private Date created = null;

  
  @SerializedName("updated")
  private Date updated = null;

  
  /**
   * Long holds counts beyond int range. Unboxing it while null throws NullPointerException, so
   * check it first.
   */
  @SerializedName("followerCount")
  private Long followerCount = null;

  
  @SerializedName("specialType")
  private SpecialTypeEnum specialType = null;

  
  /**
   * Boxed Boolean stored under the JSON key versyStar; null is distinct from false.
   */
  @SerializedName("versyStar")
  private Boolean versyStar = null;

  
  /**
   * List of media items whose attributes carry their category, so a caller picks a given size by
   * scanning the list.
   */
  @SerializedName("media")
  private List<IMedia> media = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getUsername() {
    return username;
  }
  public void setUsername(String username) {
    this.username = username;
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
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @ApiModelProperty(value = "")
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
  }

  @ApiModelProperty(value = "")
  public String getWebSite() {
    return webSite;
  }
  public void setWebSite(String webSite) {
    this.webSite = webSite;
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
  public SpecialTypeEnum getSpecialType() {
    return specialType;
  }
  public void setSpecialType(SpecialTypeEnum specialType) {
    this.specialType = specialType;
  }

  @ApiModelProperty(value = "")
  public Boolean getVersyStar() {
    return versyStar;
  }
  public void setVersyStar(Boolean versyStar) {
    this.versyStar = versyStar;
  }

  @ApiModelProperty(value = "")
  public List<IMedia> getMedia() {
    return media;
  }
  public void setMedia(List<IMedia> media) {
    this.media = media;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IFeedUser {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  username: ").append(username).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  displayName: ").append(displayName).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  location: ").append(location).append("\n");
    sb.append("  webSite: ").append(webSite).append("\n");
    sb.append("  creatorId: ").append(creatorId).append("\n");
    sb.append("  created: ").append(created).append("\n");
    sb.append("  updated: ").append(updated).append("\n");
    sb.append("  followerCount: ").append(followerCount).append("\n");
    // Prints the enum through its toString, which is its wire text.
    sb.append("  specialType: ").append(specialType).append("\n");
    sb.append("  versyStar: ").append(versyStar).append("\n");
    sb.append("  media: ").append(media).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
