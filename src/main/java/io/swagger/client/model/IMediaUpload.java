/*
 * Holds an upload slot as Gson reads it: an id, two URLs and a MIME type. The class performs no
 * transfer itself; it only carries these values between calls, each null when its key is missing.
 * toString prints all four on separate lines.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Where to upload a media file (url) and where it can be read afterwards (downloadUrl).
 */
@ApiModel(description = "")
public class IMediaUpload {
  
  @SerializedName("id")
  private String id = null;

  
  @SerializedName("url")
  private String url = null;

  
  @SerializedName("downloadUrl")
  private String downloadUrl = null;

  
  /**
   * Kept as text exactly as received; nothing here checks it against the file.
   */
  @SerializedName("mimeType")
  private String mimeType = null;

  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  @ApiModelProperty(value = "")
  public String getDownloadUrl() {
    return downloadUrl;
  }
  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  @ApiModelProperty(value = "")
  public String getMimeType() {
    return mimeType;
  }
  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IMediaUpload {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  url: ").append(url).append("\n");
    sb.append("  downloadUrl: ").append(downloadUrl).append("\n");
    sb.append("  mimeType: ").append(mimeType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
