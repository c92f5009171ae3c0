/*
 * Data model of one client alert: who created it, when, its type key, optional links to a content
 * item, category or campaign, and display text with arguments. Gson fills each field from the JSON
 * key of the same name, and the getters and setters pass values through unchanged with no
 * validation. toString lists every field, one per line, for debugging.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

@ApiModel(description = "")
public class IClientAlert {
  
  /**
   * The required flag on its getter is documentation metadata only, so a payload missing the
   * created key leaves this null.
   */
  @SerializedName("created")
  private Date created = null;

  
  /**
   * The content, category and campaign ids are optional, and each may be null independently of the
   * others.
   */
  @SerializedName("contentId")
  private String contentId = null;

  
  @SerializedName("creatorId")
  private String creatorId = null;

  
  @SerializedName("categoryId")
  private String categoryId = null;

  
  /**
   * Required type key; alerts of every kind share this one class and are told apart only by this
   * string.
   */
  @SerializedName("alertKey")
  private String alertKey = null;

  
  @SerializedName("campaignId")
  private String campaignId = null;

  
  @SerializedName("notificationTitle")
  private String notificationTitle = null;

  
  /**
   * Argument strings kept apart from the title and message; nothing here combines them, so the
   * list is passed on exactly as received.
   */
  @SerializedName("notificationArgs")
  private List<String> notificationArgs = null;

  
  @SerializedName("notificationMessage")
  private String notificationMessage = null;

  /**
   * Date the notification was created
   **/
  @ApiModelProperty(required = true, value = "Date the notification was created")
  public Date getCreated() {
    return created;
  }
  public void setCreated(Date created) {
    // Stores the reference as given, so later changes to the caller's Date object show through the
    // getter.
    this.created = created;
  }

  /**
   * Content Id of the content that is of interest
   **/
  @ApiModelProperty(value = "Content Id of the content that is of interest")
  public String getContentId() {
    return contentId;
  }
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  /**
   * User Id of the creator of the notification
   **/
  @ApiModelProperty(required = true, value = "User Id of the creator of the notification")
  public String getCreatorId() {
    return creatorId;
  }
  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  /**
   * Category Id of the category that is of interest
   **/
  @ApiModelProperty(value = "Category Id of the category that is of interest")
  public String getCategoryId() {
    return categoryId;
  }
  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  /**
   * Type of notification
   **/
  @ApiModelProperty(required = true, value = "Type of notification")
  public String getAlertKey() {
    return alertKey;
  }
  public void setAlertKey(String alertKey) {
    this.alertKey = alertKey;
  }

  /**
   * Campaign Id of the campaign that is of interest
   **/
  @ApiModelProperty(value = "Campaign Id of the campaign that is of interest")
  public String getCampaignId() {
    return campaignId;
  }
  public void setCampaignId(String campaignId) {
    this.campaignId = campaignId;
  }

  /**
   * Notification Title
   **/
  @ApiModelProperty(value = "Notification Title")
  public String getNotificationTitle() {
    return notificationTitle;
  }
  public void setNotificationTitle(String notificationTitle) {
    this.notificationTitle = notificationTitle;
  }

  /**
   * Notification Args
   **/
  @ApiModelProperty(value = "Notification Args")
  public List<String> getNotificationArgs() {
    return notificationArgs;
  }
  public void setNotificationArgs(List<String> notificationArgs) {
    // Keeps the caller's list itself, so edits to that list after the call are visible here too.
    this.notificationArgs = notificationArgs;
  }

  /**
   * Notification Message
   **/
  @ApiModelProperty(value = "Notification Message")
  public String getNotificationMessage() {
    return notificationMessage;
  }
  public void setNotificationMessage(String notificationMessage) {
    this.notificationMessage = notificationMessage;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IClientAlert {\n");
    
    // Null fields print as the word null, and the Date uses its default toString form.
    sb.append("  created: ").append(created).append("\n");
    sb.append("  contentId: ").append(contentId).append("\n");
    sb.append("  creatorId: ").append(creatorId).append("\n");
    sb.append("  categoryId: ").append(categoryId).append("\n");
    sb.append("  alertKey: ").append(alertKey).append("\n");
    sb.append("  campaignId: ").append(campaignId).append("\n");
    sb.append("  notificationTitle: ").append(notificationTitle).append("\n");
    sb.append("  notificationArgs: ").append(notificationArgs).append("\n");
    sb.append("  notificationMessage: ").append(notificationMessage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
