/*
 * Carries one place result as Gson reads it from JSON: each field is filled from the key in its
 * SerializedName, and a key missing from the response leaves that field null. The class only
 * stores and returns values. It never checks that coordinates has a given length or that
 * countryCode or type hold any set of values, so callers must handle nulls and odd shapes
 * themselves. toString lists all eight fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

/**
 * A place found near a location.
 */
@ApiModel(description = "")
public class RelativePlace {
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("placeName")
  private String placeName = null;

  
  @SerializedName("placeAddress")
  private String placeAddress = null;

  
  @SerializedName("type")
  private String type = null;

  
  /**
   * A plain list of boxed Doubles with no length or order enforced here; an element is null if the
   * JSON array holds null, and unboxing it would then throw.
   */
  @SerializedName("coordinates")
  private List<Double> coordinates = null;

  
  @SerializedName("countryCode")
  private String countryCode = null;

  
  @SerializedName("dataSource")
  private String dataSource = null;

  
  /**
   * How the JSON text becomes a Date depends on the Gson instance doing the reading, not on this
   * class.
   */
  @SerializedName("date")
  private Date date = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getPlaceName() {
    return placeName;
  }
  public void setPlaceName(String placeName) {
    this.placeName = placeName;
  }

  @ApiModelProperty(value = "")
  public String getPlaceAddress() {
    return placeAddress;
  }
  public void setPlaceAddress(String placeAddress) {
    this.placeAddress = placeAddress;
  }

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
  public String getCountryCode() {
    return countryCode;
  }
  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  @ApiModelProperty(value = "")
  public String getDataSource() {
    return dataSource;
  }
  public void setDataSource(String dataSource) {
    this.dataSource = dataSource;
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
    sb.append("class RelativePlace {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  placeName: ").append(placeName).append("\n");
    sb.append("  placeAddress: ").append(placeAddress).append("\n");
    sb.append("  type: ").append(type).append("\n");
    sb.append("  coordinates: ").append(coordinates).append("\n");
    sb.append("  countryCode: ").append(countryCode).append("\n");
    sb.append("  dataSource: ").append(dataSource).append("\n");
    // Date.toString formats in the JVM's default time zone, so the same value can print
    // differently on different machines.
    sb.append("  date: ").append(date).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
