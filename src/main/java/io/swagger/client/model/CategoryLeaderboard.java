package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Leaderboard of a category.
 */
@ApiModel(description = "")
public class CategoryLeaderboard {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryLeaderboard {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
