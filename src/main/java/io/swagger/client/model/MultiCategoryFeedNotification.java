/*
 * Extends IFeedEntry with three fields that Gson binds from JSON: a notification type, the
 * categories involved and a read flag. Each field starts null when its key is missing. The
 * accessors store and return values directly, and toString puts the superclass's text ahead of
 * these fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Notification about several categories.
 */
@ApiModel(description = "")
public class MultiCategoryFeedNotification extends IFeedEntry {
  
  /**
   * INTEREST_RECOMMENDATION_NOTIFICATION is the only constant. Under Gson's usual enum handling
   * any other JSON string yields a null notificationType instead of a parse error.
   */
  public enum NotificationTypeEnum {
    @SerializedName("INTEREST_RECOMMENDATION_NOTIFICATION")
    INTEREST_RECOMMENDATION_NOTIFICATION("INTEREST_RECOMMENDATION_NOTIFICATION");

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

  
  @SerializedName("categories")
  private List<ICategory> categories = null;

  
  /**
   * hasRead is boxed and may be null. Unboxing it into a boolean without a check throws
   * NullPointerException.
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
  public List<ICategory> getCategories() {
    return categories;
  }
  public void setCategories(List<ICategory> categories) {
    this.categories = categories;
  }

  @ApiModelProperty(value = "")
  public Boolean getHasRead() {
    return hasRead;
  }
  public void setHasRead(Boolean hasRead) {
    this.hasRead = hasRead;
  }


  /**
   * Only the first line of the superclass text gets the two-space indent, and categories print
   * through each ICategory's toString.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MultiCategoryFeedNotification {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("  notificationType: ").append(notificationType).append("\n");
    sb.append("  categories: ").append(categories).append("\n");
    sb.append("  hasRead: ").append(hasRead).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
