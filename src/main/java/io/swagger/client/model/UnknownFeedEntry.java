/*
 * Adds no fields, so toString just wraps IFeedEntry's output in its own header, indenting only
 * that output's first line.
 */
package io.swagger.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Feed entry of a type this client does not know; FeedTypeResolver falls back to it.
 */
@ApiModel(description = "")
public class UnknownFeedEntry extends IFeedEntry {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UnknownFeedEntry {\n");
    sb.append("  " + super.toString()).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
