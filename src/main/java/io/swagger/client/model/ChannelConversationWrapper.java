/*
 * Wraps a list of channel conversations under the JSON key conversations, with a getter, a setter
 * and a multi-line debug string.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class ChannelConversationWrapper {
  
  /**
   * Starts null, so an absent key leaves it null rather than empty; callers must check before
   * iterating.
   */
  @SerializedName("conversations")
  private List<IChannelConversation> conversations = null;

  @ApiModelProperty(value = "")
  public List<IChannelConversation> getConversations() {
    return conversations;
  }
  public void setConversations(List<IChannelConversation> conversations) {
    this.conversations = conversations;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChannelConversationWrapper {\n");
    
    sb.append("  conversations: ").append(conversations).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
