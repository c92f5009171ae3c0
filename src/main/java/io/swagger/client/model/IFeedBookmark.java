/*
 * Extends IFeedEntry with a bookmark's state text, an embedded IEntitySummary of the bookmarked
 * entity, its creator id and two timestamps. The id lives in the superclass, and toString starts
 * its block by inserting the superclass block. State is a plain String, so any value the server
 * sends is kept as it is.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * A bookmark (followed category or user) as a feed entry; state is PENDING, ACCEPTED or REJECTED.
 */
@ApiModel(description = "")
public class IFeedBookmark extends IFeedEntry {
  
  /**
   * A String rather than an enum, so "ACCEPTED".equals(getState()) avoids a NullPointerException
   * when the state is absent.
   */
  @SerializedName("state")
  private String state = null;

  
  @SerializedName("summary")
  private IEntitySummary summary = null;

  
  @SerializedName("creatorId")
  private String creatorId = null;

  
  @SerializedName("created")
  private Date created = null;

  
  @SerializedName("updated")
  private Date updated = null;

  @ApiModelProperty(value = "")
  public String getState() {
    return state;
  }
  public void setState(String state) {
    this.state = state;
  }

  @ApiModelProperty(value = "")
  public IEntitySummary getSummary() {
    return summary;
  }
  public void setSummary(IEntitySummary summary) {
    this.summary = summary;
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


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IFeedBookmark {\n");
    // super.toString() already ends in a newline, so with id 7 this inserts "  class IFeedEntry
    // {\n  id: 7\n}\n" followed by a blank line, and the closing brace is not indented.
    sb.append("  " + super.toString()).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  summary: ").append(summary).append("\n");
    sb.append("  creatorId: ").append(creatorId).append("\n");
    sb.append("  created: ").append(created).append("\n");
    sb.append("  updated: ").append(updated).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
