/*
 * Wraps one Boolean preference, mediaAutoplay, as a Gson-mapped request body.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserMediaAutoplayUpdateInput  {
  
  /**
   * Starts null until set or read from JSON; the wrapper type lets null mean unset rather than
   * false.
   */
  @SerializedName("mediaAutoplay")
  private Boolean mediaAutoplay = null;

  /**
   * A boolean for the user's preference
   * @return mediaAutoplay
   **/
  @ApiModelProperty(required = true, value = "")
  public Boolean getMediaAutoplay() {
    return mediaAutoplay;
  }

  public void setMediaAutoplay(Boolean mediaAutoplay) {
    this.mediaAutoplay = mediaAutoplay;
  }


  /**
   * Prints null for an unset value, so a missing flag is visible in logs.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserMediaAutoplayUpdateInput {\n");
    
    sb.append("  mediaAutoplay: ").append(mediaAutoplay).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
