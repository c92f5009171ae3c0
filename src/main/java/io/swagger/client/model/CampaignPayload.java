package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Content payload of a campaign.
 */
@ApiModel(description = "")
public class CampaignPayload {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CampaignPayload {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
