/*
 * Has no fields at all, so toString always renders just the class header line and a closing brace.
 */
package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Base of the events reported to the server; each subclass adds its own fields.
 */
@ApiModel(description = "")
public class ReportEvent {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReportEvent {\n");
    sb.append("}\n");
    return sb.toString();
  }
}
