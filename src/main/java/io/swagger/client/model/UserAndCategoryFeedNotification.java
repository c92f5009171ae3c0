/*
 * Models a feed entry that extends IFeedEntry with a notification type, a user, a category, a
 * free-form data string and a read flag, all filled by Gson from the keys in each SerializedName.
 * The enum limits notificationType to two values, and toString prints the inherited fields first,
 * then this class's own.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Notification about a user and a category.
 */
@ApiModel(description = "")
public class UserAndCategoryFeedNotification extends IFeedEntry {
  
  /**
   * Gson matches the JSON string to a constant through the SerializedName on each one, and
   * toString returns the value given to the constructor. For both constants those strings equal
   * the constant name, so the wire string and the printed string are the same.
   */
  public enum NotificationTypeEnum {
    @SerializedName("KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION")
    KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION("KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION"),

    @SerializedName("PRIVATE_CATEGORY_PENDING_JOIN")
    PRIVATE_CATEGORY_PENDING_JOIN("PRIVATE_CATEGORY_PENDING_JOIN");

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

  
  @SerializedName("feedUser")
  private IFeedUser feedUser = null;

  
  @SerializedName("category")
  private ICategory category = null;

  
  /**
   * Kept as an unparsed string; nothing here reads or checks what it contains.
   */
  @SerializedName("data")
  private String data = null;

  
  /**
   * Boxed, so it is null when the JSON omits hasRead; unboxing that null, as in a plain if test,
   * throws NullPointerException.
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
  public IFeedUser getFeedUser() {
    return feedUser;
  }
  public void setFeedUser(IFeedUser feedUser) {
    this.feedUser = feedUser;
  }

  @ApiModelProperty(value = "")
  public ICategory getCategory() {
    return category;
  }
  public void setCategory(ICategory category) {
    this.category = category;
  }

  @ApiModelProperty(value = "")
  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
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
    sb.append("class UserAndCategoryFeedNotification {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("  notificationType: ").append(notificationType).append("\n");
    sb.append("  feedUser: ").append(feedUser).append("\n");
    sb.append("  category: ").append(category).append("\n");
    sb.append("  data: ").append(data).append("\n");
    sb.append("  hasRead: ").append(hasRead).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
