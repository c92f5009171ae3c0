/*
 * Extends IFeedEntry with a notification type, a data string and a read flag, filled by Gson from
 * the keys in each SerializedName; toString prints the inherited fields and then these three.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Notification about a user. No caller names a notification type of this kind, so its
 * enum has no constants.
 */
@ApiModel(description = "")
public class UserFeedNotification extends IFeedEntry {
  
  /**
   * With no constants the enum has no instances, so the constructor never runs and value is never
   * set.
   */
  public enum NotificationTypeEnum {
    ;

    private String value;

    NotificationTypeEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }
  
  /**
   * Because the enum has no constants, this field can only ever hold null, whatever the JSON
   * contains.
   */
  @SerializedName("notificationType")
  private NotificationTypeEnum notificationType = null;

  
  @SerializedName("data")
  private String data = null;

  
  /**
   * Null when absent; unboxing it directly throws NullPointerException.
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
    sb.append("class UserFeedNotification {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("  notificationType: ").append(notificationType).append("\n");
    sb.append("  data: ").append(data).append("\n");
    sb.append("  hasRead: ").append(hasRead).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
