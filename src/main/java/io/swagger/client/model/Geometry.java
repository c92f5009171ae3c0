/*
 * Holds a geometry as Gson reads it: a type name, a flat list of coordinate numbers and a date.
 * The fields are independent, and nothing checks that the number of coordinates suits the type.
 * Each getter returns the stored object itself, so changes made through it show in this instance.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

/**
 * GeoJSON geometry, e.g. a Point with coordinates in longitude, latitude order.
 */
@ApiModel(description = "")
public class Geometry {
  
  @SerializedName("type")
  private String type = null;

  
  /**
   * Flat list: a Point such as [13.4, 52.5] keeps its longitude at index 0 and its latitude at
   * index 1.
   */
  @SerializedName("coordinates")
  private List<Double> coordinates = null;

  
  @SerializedName("date")
  private Date date = null;

  @ApiModelProperty(value = "")
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }

  @ApiModelProperty(value = "")
  public List<Double> getCoordinates() {
    return coordinates;
  }
  public void setCoordinates(List<Double> coordinates) {
    this.coordinates = coordinates;
  }

  @ApiModelProperty(value = "")
  public Date getDate() {
    return date;
  }
  public void setDate(Date date) {
    this.date = date;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Geometry {\n");
    sb.append("  type: ").append(type).append("\n");
    sb.append("  coordinates: ").append(coordinates).append("\n");
    sb.append("  date: ").append(date).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
