/*
 * Gson reads the users array into a List of IUser in the order the JSON gives it. This class does
 * no sorting, so the order is whatever the response holds.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Leaderboard of a category: its users, best ranked first.
 */
@ApiModel(description = "")
public class CategoryLeaderboard {

  @SerializedName("users")
  private List<IUser> users = null;

  @ApiModelProperty(value = "")
  public List<IUser> getUsers() {
    return users;
  }
  public void setUsers(List<IUser> users) {
    this.users = users;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CategoryLeaderboard {\n");
    sb.append("  users: ").append(users).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
