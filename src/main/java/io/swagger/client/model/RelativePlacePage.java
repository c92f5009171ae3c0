/*
 * Holds one page of RelativePlace results as a Gson-mapped bean: the places list plus a
 * pagingState string, each filled from the JSON key named in its SerializedName annotation.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class RelativePlacePage  {
  
  @SerializedName("pagingState")
  private String pagingState = null;

  /**
   * Stays null when the JSON has no places key, so callers must check for null as well as for an
   * empty list.
   */
  @SerializedName("places")
  private List<RelativePlace> places = null;

  /**
   * Get pagingState
   * @return pagingState
   **/
  @ApiModelProperty(value = "")
  public String getPagingState() {
    return pagingState;
  }

  public void setPagingState(String pagingState) {
    this.pagingState = pagingState;
  }

  /**
   * Get places
   * @return places
   **/
  @ApiModelProperty(value = "")
  public List<RelativePlace> getPlaces() {
    return places;
  }

  public void setPlaces(List<RelativePlace> places) {
    this.places = places;
  }


  /**
   * Appending a null field prints the text null, and the list prints through its own toString,
   * element by element.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class RelativePlacePage {\n");
    
    sb.append("  pagingState: ").append(pagingState).append("\n");
    sb.append("  places: ").append(places).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
