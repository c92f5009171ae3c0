package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All fields are nullable; only created is marked required, and even that is not enforced here.
 */
@ApiModel(description = "")
public class VersyErrorInfo  {
  
  /**
   * The description calls this a Unix timestamp, but it is typed as Date, so decoding depends on
   * the Gson date adapter in use; a raw number needs an adapter that accepts it.
   */
  @SerializedName("created")
  private Date created = null;

  @SerializedName("clientErrorMsg")
  private String clientErrorMsg = null;

  @SerializedName("serverErrorMsg")
  private String serverErrorMsg = null;

  @SerializedName("source")
  private String source = null;

  @SerializedName("stack")
  private String stack = null;

  /**
   * Keys are field names and each maps to a list, so a single field can carry several errors; a
   * key may hold an empty list.
   */
  @SerializedName("errorCodeMap")
  private Map<String, List<VersyError>> errorCodeMap = null;

  /**
   * Unix timestamp representing the time on the server the error occurred
   * @return created
   **/
  @ApiModelProperty(required = true, value = "Unix timestamp representing the time on the server the error occurred")
  public Date getCreated() {
    return created;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  /**
   * A client friendly error message, that explains the underlying cause of the error
   * @return clientErrorMsg
   **/
  @ApiModelProperty(value = "A client friendly error message, that explains the underlying cause of the error")
  public String getClientErrorMsg() {
    return clientErrorMsg;
  }

  public void setClientErrorMsg(String clientErrorMsg) {
    this.clientErrorMsg = clientErrorMsg;
  }

  /**
   * The server's interpretation of the an error that has occured, in human readable format
   * @return serverErrorMsg
   **/
  @ApiModelProperty(value = "The server's interpretation of the an error that has occured, in human readable format")
  public String getServerErrorMsg() {
    return serverErrorMsg;
  }

  public void setServerErrorMsg(String serverErrorMsg) {
    this.serverErrorMsg = serverErrorMsg;
  }

  /**
   * An object reference (to-string) of the object which caused the error where available
   * @return source
   **/
  @ApiModelProperty(value = "An object reference (to-string) of the object which caused the error where available")
  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * A stack-trace that was designated as the cause of the error
   * @return stack
   **/
  @ApiModelProperty(value = "A stack-trace that was designated as the cause of the error")
  public String getStack() {
    return stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  /**
   * An error code Mapping from field to error
   * @return errorCodeMap
   **/
  @ApiModelProperty(value = "An error code Mapping from field to error")
  public Map<String, List<VersyError>> getErrorCodeMap() {
    return errorCodeMap;
  }

  /**
   * The map is stored by reference, not copied.
   */
  public void setErrorCodeMap(Map<String, List<VersyError>> errorCodeMap) {
    this.errorCodeMap = errorCodeMap;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VersyErrorInfo {\n");
    
    // Date prints with its default toString in the JVM's time zone, not as the raw timestamp.
    sb.append("  created: ").append(created).append("\n");
    sb.append("  clientErrorMsg: ").append(clientErrorMsg).append("\n");
    sb.append("  serverErrorMsg: ").append(serverErrorMsg).append("\n");
    sb.append("  source: ").append(source).append("\n");
    // A multi-line stack trace is printed as is, so this output can span many lines.
    sb.append("  stack: ").append(stack).append("\n");
    sb.append("  errorCodeMap: ").append(errorCodeMap).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
