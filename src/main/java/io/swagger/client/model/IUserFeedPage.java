package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * One page of a user feed, bounded by the sequence numbers pageMin to pageMax within the range up
 * to feedMax.
 */
@ApiModel(description = "")
public class IUserFeedPage {
  
  @SerializedName("content")
  private List<IUserFeedContent> content = null;

  
  @SerializedName("lineage")
  private List<IUserFeedContent> lineage = null;

  
  @SerializedName("categories")
  private List<ICategory> categories = null;

  
  /**
   * Boxed Long values, so all sequence numbers can be null if absent. Unbox only after a null
   * check.
   */
  @SerializedName("feedMax")
  private Long feedMax = null;

  
  @SerializedName("ultimateParent")
  private IFeedUser ultimateParent = null;

  
  @SerializedName("ultimateParentId")
  private String ultimateParentId = null;

  
  @SerializedName("pageMax")
  private Long pageMax = null;

  
  @SerializedName("pageMin")
  private Long pageMin = null;

  
  @SerializedName("pollingURI")
  private String pollingURI = null;

  /**
   * The child content items of this feed. Bounded by the requests max size and sequencing constraints
   **/
  @ApiModelProperty(required = true, value = "The child content items of this feed. Bounded by the requests max size and sequencing constraints")
  public List<IUserFeedContent> getContent() {
    return content;
  }
  public void setContent(List<IUserFeedContent> content) {
    this.content = content;
  }

  /**
   * The lineage of this feed, populated with the requested ancestary size
   **/
  @ApiModelProperty(value = "The lineage of this feed, populated with the requested ancestary size")
  public List<IUserFeedContent> getLineage() {
    return lineage;
  }
  public void setLineage(List<IUserFeedContent> lineage) {
    this.lineage = lineage;
  }

  /**
   * The categories that are used in this content page
   **/
  @ApiModelProperty(required = true, value = "The categories that are used in this content page")
  public List<ICategory> getCategories() {
    return categories;
  }
  public void setCategories(List<ICategory> categories) {
    this.categories = categories;
  }

  /**
   * The largest sequence number presently available to this feed
   **/
  @ApiModelProperty(required = true, value = "The largest sequence number presently available to this feed")
  public Long getFeedMax() {
    // Can exceed pageMax when the page is not at the head of the feed, e.g. feedMax 120 with
    // pageMax 100 leaves 20 newer items.
    return feedMax;
  }
  public void setFeedMax(Long feedMax) {
    this.feedMax = feedMax;
  }

  /**
   * The root of this content feed, which will represent the parent publishers users' metadata
   **/
  @ApiModelProperty(required = true, value = "The root of this content feed, which will represent the parent publishers users' metadata")
  public IFeedUser getUltimateParent() {
    return ultimateParent;
  }
  public void setUltimateParent(IFeedUser ultimateParent) {
    this.ultimateParent = ultimateParent;
  }

  /**
   * The root of this content feed
   **/
  @ApiModelProperty(required = true, value = "The root of this content feed")
  public String getUltimateParentId() {
    return ultimateParentId;
  }
  public void setUltimateParentId(String ultimateParentId) {
    this.ultimateParentId = ultimateParentId;
  }

  /**
   * The largest sequence number returned in this payload. If located at the head of the feed, this will invariably equal the feed max
   **/
  @ApiModelProperty(required = true, value = "The largest sequence number returned in this payload. If located at the head of the feed, this will invariably equal the feed max")
  public Long getPageMax() {
    // Equals feedMax only when the page sits at the head of the feed.
    return pageMax;
  }
  public void setPageMax(Long pageMax) {
    this.pageMax = pageMax;
  }

  /**
   * The smallest sequence number returned in this payload.
   **/
  @ApiModelProperty(required = true, value = "The smallest sequence number returned in this payload.")
  public Long getPageMin() {
    // Not checked against pageMax here.
    return pageMin;
  }
  public void setPageMin(Long pageMin) {
    this.pageMin = pageMin;
  }

  /**
   * Callback to this URI to determine if there are updates available to this feed
   **/
  @ApiModelProperty(value = "Callback to this URI to determine if there are updates available to this feed")
  public String getPollingURI() {
    return pollingURI;
  }
  public void setPollingURI(String pollingURI) {
    this.pollingURI = pollingURI;
  }


  /**
   * Null fields print as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IUserFeedPage {\n");
    
    sb.append("  content: ").append(content).append("\n");
    sb.append("  lineage: ").append(lineage).append("\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("  feedMax: ").append(feedMax).append("\n");
    sb.append("  ultimateParent: ").append(ultimateParent).append("\n");
    sb.append("  ultimateParentId: ").append(ultimateParentId).append("\n");
    sb.append("  pageMax: ").append(pageMax).append("\n");
    sb.append("  pageMin: ").append(pageMin).append("\n");
    sb.append("  pollingURI: ").append(pollingURI).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
