/*
 * Adds four things to the IFeedEntry base: the notification kind, the category it concerns, a
 * free-form data string and a read flag. Gson reads each from its JSON key and leaves it null when
 * the key is missing. toString nests the base class's own text inside its output.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Notification about one category.
 */
@ApiModel(description = "")
public class CategoryFeedNotification extends IFeedEntry {
  
  public enum NotificationTypeEnum {
    @SerializedName("NEW_KING_ACTIVITY_NOTIFICATION")
    NEW_KING_ACTIVITY_NOTIFICATION("NEW_KING_ACTIVITY_NOTIFICATION"),

    @SerializedName("PRIVATE_CATEGORY_JOIN_ACCEPTED")
    PRIVATE_CATEGORY_JOIN_ACCEPTED("PRIVATE_CATEGORY_JOIN_ACCEPTED");

    /**
     * Holds the same text as the constant's name and is what toString returns, so printing the
     * constant gives its wire value.
     */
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

  
  /**
   * Kept as raw text; this class does not parse it.
   */
  @SerializedName("data")
  private String data = null;

  
  /**
   * Null when the server sends no value, so null is not the same as false.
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
    sb.append("class CategoryFeedNotification {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("  notificationType: ").append(notificationType).append("\n");
    sb.append("  category: ").append(category).append("\n");
    sb.append("  data: ").append(data).append("\n");
    sb.append("  hasRead: ").append(hasRead).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
