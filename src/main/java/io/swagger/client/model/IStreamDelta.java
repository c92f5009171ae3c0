/*
 * Summarises a change in a stream as a ranked list of entries plus a count of further contributors
 * not listed in it. Both fields are nullable and bound by Gson to their JSON keys.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class IStreamDelta {
  
  @SerializedName("entries")
  private List<IStreamDeltaEntry> entries = null;

  
  /**
   * Boxed Integer; null when absent, which is distinct from a count of zero.
   */
  @SerializedName("othersCount")
  private Integer othersCount = null;

  /**
   * The top N delta entries sorted descending by the number of posts
   **/
  @ApiModelProperty(value = "The top N delta entries sorted descending by the number of posts")
  public List<IStreamDeltaEntry> getEntries() {
    // The ordering described is the server's; this class neither sorts nor trims the list.
    return entries;
  }
  public void setEntries(List<IStreamDeltaEntry> entries) {
    this.entries = entries;
  }

  /**
   * The number of other distinct contributors to the delta
   **/
  @ApiModelProperty(value = "The number of other distinct contributors to the delta")
  public Integer getOthersCount() {
    return othersCount;
  }
  public void setOthersCount(Integer othersCount) {
    this.othersCount = othersCount;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IStreamDelta {\n");
    
    sb.append("  entries: ").append(entries).append("\n");
    sb.append("  othersCount: ").append(othersCount).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
