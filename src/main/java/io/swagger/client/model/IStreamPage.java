/*
 * One page of a stream: feed entries, summaries of the source category and source user,
 * contributor strings, the categories referenced, a state token for the next page and a polling
 * URI. Gson binds each field to its JSON key. Nothing here is marked required, so any field may be
 * null. Paging works by sending nextState back on the following request and polling pollingURI for
 * updates.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class IStreamPage {
  
  @SerializedName("entries")
  private List<IFeedEntry> entries = null;

  
  /**
   * The source category and source user share the IEntitySummary type, and either may be null.
   */
  @SerializedName("sourceCategory")
  private IEntitySummary sourceCategory = null;

  
  @SerializedName("contributors")
  private List<String> contributors = null;

  
  @SerializedName("sourceUser")
  private IEntitySummary sourceUser = null;

  
  @SerializedName("categories")
  private List<ICategory> categories = null;

  
  /**
   * Stored and returned unchanged, never parsed here; it is only meaningful when sent back to
   * request the next page.
   */
  @SerializedName("nextState")
  private String nextState = null;

  
  /**
   * Kept as a plain String rather than a URI object, so its syntax is never checked on read.
   */
  @SerializedName("pollingURI")
  private String pollingURI = null;

  @ApiModelProperty(value = "")
  public List<IFeedEntry> getEntries() {
    return entries;
  }
  public void setEntries(List<IFeedEntry> entries) {
    this.entries = entries;
  }

  @ApiModelProperty(value = "")
  public IEntitySummary getSourceCategory() {
    return sourceCategory;
  }
  public void setSourceCategory(IEntitySummary sourceCategory) {
    this.sourceCategory = sourceCategory;
  }

  @ApiModelProperty(value = "")
  public List<String> getContributors() {
    return contributors;
  }
  public void setContributors(List<String> contributors) {
    this.contributors = contributors;
  }

  @ApiModelProperty(value = "")
  public IEntitySummary getSourceUser() {
    return sourceUser;
  }
  public void setSourceUser(IEntitySummary sourceUser) {
    this.sourceUser = sourceUser;
  }

  @ApiModelProperty(value = "")
  public List<ICategory> getCategories() {
    return categories;
  }
  public void setCategories(List<ICategory> categories) {
    this.categories = categories;
  }

  /**
   * Pass this state parameter to get the next page
   **/
  @ApiModelProperty(value = "Pass this state parameter to get the next page")
  public String getNextState() {
    return nextState;
  }
  public void setNextState(String nextState) {
    this.nextState = nextState;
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


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IStreamPage {\n");
    
    // Entries print through their own toString, so a long page yields a long string.
    sb.append("  entries: ").append(entries).append("\n");
    sb.append("  sourceCategory: ").append(sourceCategory).append("\n");
    sb.append("  contributors: ").append(contributors).append("\n");
    sb.append("  sourceUser: ").append(sourceUser).append("\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("  nextState: ").append(nextState).append("\n");
    sb.append("  pollingURI: ").append(pollingURI).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
