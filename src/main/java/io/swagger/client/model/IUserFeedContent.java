/*
 * Adds to IFeedContent the fields of one content item that Gson reads from JSON: links to a parent
 * and its creator, the author, timestamps, a sequence value, counters, the viewer's like and
 * dislike flags, and attached lists and objects. Every field starts null, so any key the response
 * leaves out reads back as null. The getters and setters store and return references unchanged,
 * with no validation, copying or derived values. toString places the superclass's text first and
 * then lists this class's own fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

/**
 * An item of user content (a post or a reply) with its counts and the viewer's like state.
 */
@ApiModel(description = "")
public class IUserFeedContent extends IFeedContent {
  
  /**
   * Both parent fields are independent and stay null when absent. Nothing here checks that they
   * are set together.
   */
  @SerializedName("parentId")
  private String parentId = null;

  
  @SerializedName("parentCreatorId")
  private String parentCreatorId = null;

  
  @SerializedName("creatorId")
  private String creatorId = null;

  
  @SerializedName("author")
  private IFeedUser author = null;

  
  @SerializedName("url")
  private String url = null;

  
  @SerializedName("created")
  private Date created = null;

  
  @SerializedName("updated")
  private Date updated = null;

  
  /**
   * sequence is a boxed Long that is null when absent, so sort comparators must handle null before
   * unboxing.
   */
  @SerializedName("sequence")
  private Long sequence = null;

  
  /**
   * Counts are boxed Longs, and the class does no arithmetic on them. Setting one count, or one of
   * the like flags, leaves every other field unchanged, so related values must be updated
   * separately.
   */
  @SerializedName("childCount")
  private Long childCount = null;

  
  @SerializedName("likeCount")
  private Long likeCount = null;

  
  @SerializedName("dislikeCount")
  private Long dislikeCount = null;

  
  /**
   * hasLiked and hasDisliked are separate Booleans. Nothing here stops both from being true at
   * once, and either may be null.
   */
  @SerializedName("hasLiked")
  private Boolean hasLiked = null;

  
  @SerializedName("hasDisliked")
  private Boolean hasDisliked = null;

  
  @SerializedName("followerCount")
  private Long followerCount = null;

  
  @SerializedName("recentActivityCount")
  private Long recentActivityCount = null;

  
  @SerializedName("shareCount")
  private Long shareCount = null;

  
  /**
   * A null redacted means the key was absent. Treating it as false takes an explicit check,
   * because unboxing null throws.
   */
  @SerializedName("redacted")
  private Boolean redacted = null;

  
  /**
   * categoryIds, mentions and urls are each null when absent rather than empty, so loops over them
   * need a null guard first.
   */
  @SerializedName("categoryIds")
  private List<String> categoryIds = null;

  
  @SerializedName("mentions")
  private List<IMention> mentions = null;

  
  @SerializedName("urls")
  private List<IURLInfo> urls = null;

  
  @SerializedName("place")
  private Place place = null;

  
  @SerializedName("shareInfo")
  private IShareInfo shareInfo = null;

  
  @SerializedName("acl")
  private IACL acl = null;

  @ApiModelProperty(value = "")
  public String getParentId() {
    return parentId;
  }
  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  @ApiModelProperty(value = "")
  public String getParentCreatorId() {
    return parentCreatorId;
  }
  public void setParentCreatorId(String parentCreatorId) {
    this.parentCreatorId = parentCreatorId;
  }

  @ApiModelProperty(value = "")
  public String getCreatorId() {
    return creatorId;
  }
  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  @ApiModelProperty(value = "")
  public IFeedUser getAuthor() {
    return author;
  }
  public void setAuthor(IFeedUser author) {
    this.author = author;
  }

  @ApiModelProperty(value = "")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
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
  public Long getSequence() {
    return sequence;
  }
  public void setSequence(Long sequence) {
    this.sequence = sequence;
  }

  @ApiModelProperty(value = "")
  public Long getChildCount() {
    return childCount;
  }
  public void setChildCount(Long childCount) {
    this.childCount = childCount;
  }

  @ApiModelProperty(value = "")
  public Long getLikeCount() {
    return likeCount;
  }
  public void setLikeCount(Long likeCount) {
    this.likeCount = likeCount;
  }

  @ApiModelProperty(value = "")
  public Long getDislikeCount() {
    return dislikeCount;
  }
  public void setDislikeCount(Long dislikeCount) {
    this.dislikeCount = dislikeCount;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasLiked() {
    return hasLiked;
  }
  public void setHasLiked(Boolean hasLiked) {
    this.hasLiked = hasLiked;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasDisliked() {
    return hasDisliked;
  }
  public void setHasDisliked(Boolean hasDisliked) {
    this.hasDisliked = hasDisliked;
  }

  @ApiModelProperty(value = "")
  public Long getFollowerCount() {
    return followerCount;
  }
  public void setFollowerCount(Long followerCount) {
    this.followerCount = followerCount;
  }

  @ApiModelProperty(value = "")
  public Long getRecentActivityCount() {
    return recentActivityCount;
  }
  public void setRecentActivityCount(Long recentActivityCount) {
    this.recentActivityCount = recentActivityCount;
  }

  @ApiModelProperty(value = "")
  public Long getShareCount() {
    return shareCount;
  }
  public void setShareCount(Long shareCount) {
    this.shareCount = shareCount;
  }

  @ApiModelProperty(value = "")
  public Boolean getRedacted() {
    return redacted;
  }
  public void setRedacted(Boolean redacted) {
    this.redacted = redacted;
  }

  /**
   * Returns the stored list itself, so any change through the result changes this object. The
   * other list and object getters behave the same way.
   */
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
  public List<IURLInfo> getUrls() {
    return urls;
  }
  public void setUrls(List<IURLInfo> urls) {
    this.urls = urls;
  }

  @ApiModelProperty(value = "")
  public Place getPlace() {
    return place;
  }
  public void setPlace(Place place) {
    this.place = place;
  }

  @ApiModelProperty(value = "")
  public IShareInfo getShareInfo() {
    return shareInfo;
  }
  public void setShareInfo(IShareInfo shareInfo) {
    this.shareInfo = shareInfo;
  }

  @ApiModelProperty(value = "")
  public IACL getAcl() {
    return acl;
  }
  public void setAcl(IACL acl) {
    this.acl = acl;
  }


  /**
   * The superclass text is appended after two spaces; if it spans several lines, only its first
   * line gets that indent. This class's fields follow one per line, and null values print as
   * "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IUserFeedContent {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("  parentId: ").append(parentId).append("\n");
    sb.append("  parentCreatorId: ").append(parentCreatorId).append("\n");
    sb.append("  creatorId: ").append(creatorId).append("\n");
    sb.append("  author: ").append(author).append("\n");
    sb.append("  url: ").append(url).append("\n");
    sb.append("  created: ").append(created).append("\n");
    sb.append("  updated: ").append(updated).append("\n");
    sb.append("  sequence: ").append(sequence).append("\n");
    sb.append("  childCount: ").append(childCount).append("\n");
    sb.append("  likeCount: ").append(likeCount).append("\n");
    sb.append("  dislikeCount: ").append(dislikeCount).append("\n");
    sb.append("  hasLiked: ").append(hasLiked).append("\n");
    sb.append("  hasDisliked: ").append(hasDisliked).append("\n");
    sb.append("  followerCount: ").append(followerCount).append("\n");
    sb.append("  recentActivityCount: ").append(recentActivityCount).append("\n");
    sb.append("  shareCount: ").append(shareCount).append("\n");
    sb.append("  redacted: ").append(redacted).append("\n");
    sb.append("  categoryIds: ").append(categoryIds).append("\n");
    sb.append("  mentions: ").append(mentions).append("\n");
    sb.append("  urls: ").append(urls).append("\n");
    sb.append("  place: ").append(place).append("\n");
    sb.append("  shareInfo: ").append(shareInfo).append("\n");
    sb.append("  acl: ").append(acl).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
