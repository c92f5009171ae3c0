/*
 * Holds only the id shared by every feed entry; subclasses add their own fields and reuse this
 * toString as the first block of theirs. Field names follow Gson's @SerializedName, while the
 * class-level Jackson annotations govern type selection, so each library reads only its own
 * annotations.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Base of every feed entry.
 * <p/>
 * The "type" property of an entry names its server-side class; FeedTypeResolver maps that name
 * to one of the subclasses of this package, so a page's entries parse into IUserFeedContent,
 * IFeedBookmark, the notification types and so on, and unknown names into UnknownFeedEntry.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonTypeIdResolver(FeedTypeResolver.class)
@ApiModel(description = "")
public class IFeedEntry {
  
  @SerializedName("id")
  private String id = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }


  /**
   * When a subclass calls this through super, it contributes only the id lines, and the subclass
   * prints its own fields after them.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IFeedEntry {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
