/*
 * Wraps a list of direct messaging users under the JSON key conversations, so the key says
 * conversations while the elements are user records.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class MessagingUserListWrapper {
  
  /**
   * Null until it is set or filled from the payload.
   */
  @SerializedName("conversations")
  private List<IDirectMessagingUser> conversations = null;

  @ApiModelProperty(value = "")
  public List<IDirectMessagingUser> getConversations() {
    return conversations;
  }
  public void setConversations(List<IDirectMessagingUser> conversations) {
    this.conversations = conversations;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MessagingUserListWrapper {\n");
    
    sb.append("  conversations: ").append(conversations).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
