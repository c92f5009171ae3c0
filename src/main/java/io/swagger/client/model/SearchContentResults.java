/*
 * Carries a search response mapped by Gson: a category, the list of matching IUserFeedContent
 * items, and three strings named nextState, order and pollingURI. Every field starts null and
 * stays null when its JSON key is absent, so each getter may return null. Getters and setters read
 * and write the fields directly, with no copying or checks, and toString lists all five values for
 * logging.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class SearchContentResults  {
  
  @SerializedName("category")
  private ICategory category = null;

  /**
   * The getter returns this same list object, so changes made through it alter this instance.
   */
  @SerializedName("results")
  private List<IUserFeedContent> results = null;

  /**
   * Passed through untouched; nothing in this class reads or builds the value.
   */
  @SerializedName("nextState")
  private String nextState = null;

  @SerializedName("order")
  private String order = null;

  @SerializedName("pollingURI")
  private String pollingURI = null;

  /**
   * Get category
   * @return category
   **/
  @ApiModelProperty(value = "")
  public ICategory getCategory() {
    return category;
  }

  public void setCategory(ICategory category) {
    this.category = category;
  }

  /**
   * Get results
   * @return results
   **/
  @ApiModelProperty(value = "")
  public List<IUserFeedContent> getResults() {
    return results;
  }

  public void setResults(List<IUserFeedContent> results) {
    this.results = results;
  }

  /**
   * Get nextState
   * @return nextState
   **/
  @ApiModelProperty(value = "")
  public String getNextState() {
    return nextState;
  }

  public void setNextState(String nextState) {
    this.nextState = nextState;
  }

  /**
   * Get order
   * @return order
   **/
  @ApiModelProperty(value = "")
  public String getOrder() {
    return order;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  /**
   * Callback to this URI to determine if there are updates available to this feed
   * @return pollingURI
   **/
  @ApiModelProperty(value = "Callback to this URI to determine if there are updates available to this feed")
  public String getPollingURI() {
    return pollingURI;
  }

  public void setPollingURI(String pollingURI) {
    this.pollingURI = pollingURI;
  }


  /**
   * Each field gets its own line indented by two spaces, and null fields print as null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SearchContentResults {\n");
    
    sb.append("  category: ").append(category).append("\n");
    sb.append("  results: ").append(results).append("\n");
    sb.append("  nextState: ").append(nextState).append("\n");
    sb.append("  order: ").append(order).append("\n");
    sb.append("  pollingURI: ").append(pollingURI).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
