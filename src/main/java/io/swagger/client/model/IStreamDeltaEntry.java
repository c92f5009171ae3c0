/*
 * Has no fields, so Gson keeps nothing from a delta entry's JSON, and toString always prints the
 * same empty block.
 */
package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * One entry of a stream delta.
 */
@ApiModel(description = "")
public class IStreamDeltaEntry {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IStreamDeltaEntry {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
