/*
 * Bundles two separate objects, the block record and the user, under the JSON keys userBlock and
 * user. Nothing here links them or checks that they belong together; either is null when absent
 * from the JSON, and toString relies on each object's own toString.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A block together with the blocked user.
 */
@ApiModel(description = "")
public class RichUserBlock {
  
  @SerializedName("userBlock")
  private IUserBlock userBlock = null;

  
  @SerializedName("user")
  private IUser user = null;

  @ApiModelProperty(value = "")
  public IUserBlock getUserBlock() {
    return userBlock;
  }
  public void setUserBlock(IUserBlock userBlock) {
    this.userBlock = userBlock;
  }

  @ApiModelProperty(value = "")
  public IUser getUser() {
    return user;
  }
  public void setUser(IUser user) {
    this.user = user;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class RichUserBlock {\n");
    sb.append("  userBlock: ").append(userBlock).append("\n");
    sb.append("  user: ").append(user).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
