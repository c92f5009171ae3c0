/*
 * Extends IFeedEntry with a notification type, a category, a content item and a read flag, which
 * Gson fills from the keys in each SerializedName. Unlike the other notification classes here it
 * carries no data string, and its enum admits only KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Notification about a category and an item of content in it.
 */
@ApiModel(description = "")
public class UserCategoryAndContentFeedNotification extends IFeedEntry {
  
  /**
   * A separate type from the enum of the same name in UserAndCategoryFeedNotification; values of
   * the two cannot be compared or assigned to each other, even though their strings look alike.
   */
  public enum NotificationTypeEnum {
    @SerializedName("KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2")
    KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2("KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2");

    private String value;

    NotificationTypeEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }
  
  @SerializedName("notificationType")
  private NotificationTypeEnum notificationType = null;

  
  @SerializedName("category")
  private ICategory category = null;

  
  @SerializedName("feedContent")
  private IFeedContent feedContent = null;

  
  /**
   * Boxed Boolean, null when the JSON omits it, so unboxing it directly can throw.
   */
  @SerializedName("hasRead")
  private Boolean hasRead = null;

  @ApiModelProperty(value = "")
  public NotificationTypeEnum getNotificationType() {
    return notificationType;
  }
  public void setNotificationType(NotificationTypeEnum notificationType) {
    this.notificationType = notificationType;
  }

  @ApiModelProperty(value = "")
  public ICategory getCategory() {
    return category;
  }
  public void setCategory(ICategory category) {
    this.category = category;
  }

  @ApiModelProperty(value = "")
  public IFeedContent getFeedContent() {
    return feedContent;
  }
  public void setFeedContent(IFeedContent feedContent) {
    this.feedContent = feedContent;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasRead() {
    return hasRead;
  }
  public void setHasRead(Boolean hasRead) {
    this.hasRead = hasRead;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserCategoryAndContentFeedNotification {\n");
    // Inherited fields print before this class's own, and only the first line of that output is
    // indented.
    sb.append("  " + super.toString()).append("\n");
    sb.append("  notificationType: ").append(notificationType).append("\n");
    sb.append("  category: ").append(category).append("\n");
    sb.append("  feedContent: ").append(feedContent).append("\n");
    sb.append("  hasRead: ").append(hasRead).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
