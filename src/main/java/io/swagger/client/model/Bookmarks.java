/*
 * Holds the bookmark list of a response, bound by Gson to the JSON key bookmarks; the list stays
 * null until it is set or present in the payload.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class Bookmarks {
  
  @SerializedName("bookmarks")
  private List<IFeedBookmark> bookmarks = null;

  @ApiModelProperty(value = "")
  public List<IFeedBookmark> getBookmarks() {
    return bookmarks;
  }
  public void setBookmarks(List<IFeedBookmark> bookmarks) {
    this.bookmarks = bookmarks;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Bookmarks {\n");
    
    // A null list prints as the word null.
    sb.append("  bookmarks: ").append(bookmarks).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
