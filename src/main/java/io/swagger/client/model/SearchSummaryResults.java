/*
 * Holds one batch of IEntitySummary results together with nextState, which this class keeps as an
 * opaque string and never interprets.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * One page of entity search results.
 */
@ApiModel(description = "")
public class SearchSummaryResults {
  
  /**
   * Null rather than empty when the JSON has no results key, so check for null before iterating.
   */
  @SerializedName("results")
  private List<IEntitySummary> results = null;

  
  /**
   * Stored and returned unchanged; whatever a null or empty value means is decided by the code
   * that reads it.
   */
  @SerializedName("nextState")
  private String nextState = null;

  @ApiModelProperty(value = "")
  public List<IEntitySummary> getResults() {
    return results;
  }
  public void setResults(List<IEntitySummary> results) {
    this.results = results;
  }

  @ApiModelProperty(value = "")
  public String getNextState() {
    return nextState;
  }
  public void setNextState(String nextState) {
    this.nextState = nextState;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SearchSummaryResults {\n");
    sb.append("  results: ").append(results).append("\n");
    sb.append("  nextState: ").append(nextState).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
