/*
 * Declares no fields, so Gson keeps none of a conversation's JSON values, and toString always
 * prints the same empty block.
 */
package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * One conversation of a channel.
 */
@ApiModel(description = "")
public class IChannelConversation {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IChannelConversation {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
