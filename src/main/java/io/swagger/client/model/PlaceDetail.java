package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Details of one place.
 */
@ApiModel(description = "")
public class PlaceDetail {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PlaceDetail {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
