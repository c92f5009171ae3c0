/*
 * Collects six string fields that Gson sends under the keys in each SerializedName when a token is
 * requested. Every field is independent, starts null and is stored exactly as set, with no
 * trimming, format check or requirement that any be present. Which combinations are accepted is
 * decided outside this class. toString writes every value verbatim, providerIdentity and
 * trackingId included.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request body asking for a token with an outside identity provider.
 */
@ApiModel(description = "")
public class TokenRequestInput {
  
  @SerializedName("provider")
  private String provider = null;

  
  @SerializedName("providerIdentity")
  private String providerIdentity = null;

  
  @SerializedName("trackingId")
  private String trackingId = null;

  
  /**
   * The JSON key is exactly versyLiteId; renaming the Java field keeps the wire format only while
   * this SerializedName string stays the same.
   */
  @SerializedName("versyLiteId")
  private String versyLiteId = null;

  
  @SerializedName("campaignCode")
  private String campaignCode = null;

  
  /**
   * Sent as whatever string is set; nothing here checks it against any list of language codes.
   */
  @SerializedName("language")
  private String language = null;

  @ApiModelProperty(value = "")
  public String getProvider() {
    return provider;
  }
  public void setProvider(String provider) {
    this.provider = provider;
  }

  @ApiModelProperty(value = "")
  public String getProviderIdentity() {
    return providerIdentity;
  }
  public void setProviderIdentity(String providerIdentity) {
    this.providerIdentity = providerIdentity;
  }

  @ApiModelProperty(value = "")
  public String getTrackingId() {
    return trackingId;
  }
  public void setTrackingId(String trackingId) {
    this.trackingId = trackingId;
  }

  @ApiModelProperty(value = "")
  public String getVersyLiteId() {
    return versyLiteId;
  }
  public void setVersyLiteId(String versyLiteId) {
    this.versyLiteId = versyLiteId;
  }

  @ApiModelProperty(value = "")
  public String getCampaignCode() {
    return campaignCode;
  }
  public void setCampaignCode(String campaignCode) {
    this.campaignCode = campaignCode;
  }

  @ApiModelProperty(value = "")
  public String getLanguage() {
    return language;
  }
  public void setLanguage(String language) {
    this.language = language;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TokenRequestInput {\n");
    sb.append("  provider: ").append(provider).append("\n");
    sb.append("  providerIdentity: ").append(providerIdentity).append("\n");
    sb.append("  trackingId: ").append(trackingId).append("\n");
    sb.append("  versyLiteId: ").append(versyLiteId).append("\n");
    sb.append("  campaignCode: ").append(campaignCode).append("\n");
    sb.append("  language: ").append(language).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
