/*
 * Base response that carries a session id, a list of errors and an HTTP status code. Errors build
 * up through addError or are replaced wholesale through setErrors. hasErrors and getError both
 * read that same list, so getError returns the first error added, or null when the list is empty
 * or null.
 */
package com.pritanix.messenger.model.impl.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.error.MessengerError;
import com.pritanix.messenger.model.response.IMessengerResponse;
import com.pritanix.messenger.model.response.error.IMessengerError;

import java.util.ArrayList;
import java.util.List;

public class MessengerResponse implements IMessengerResponse {

  // properties
  protected String sessionId;
  /**
   * Starts empty rather than null so addError can append straight away; setErrors(null) removes
   * that guarantee.
   */
  protected List<IMessengerError> errors = new ArrayList<IMessengerError>();
  /**
   * Defaults to 200, the HTTP success status, so a response whose status is never set reads as a
   * success.
   */
  protected int httpReturnCode = 200;

  @Override
  @JsonIgnore
  public IMessengerError getError() {
    return hasErrors() ? getErrors().get(0) : null;
  }

  @Override
  public List<IMessengerError> getErrors() {
    return errors;
  }

  /**
   * IMessengerError is an interface, so Jackson is told to build each list element as a
   * MessengerError when reading JSON.
   */
  @JsonDeserialize(contentAs = MessengerError.class)
  @Override
  public void setErrors(List<IMessengerError> errors) {
    this.errors = errors;
  }

  public void addError(IMessengerError error) {
    this.errors.add(error);
  }

  @Override
  public boolean hasErrors() {
    // The null check covers a list that setErrors has replaced with null.
    return this.errors != null && this.errors.size() > 0;
  }

  @Override
  public String getSessionId() {
    return this.sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * JsonIgnore leaves the status out of the JSON body.
   */
  @JsonIgnore
  public int getHttpReturnCode() {
    return httpReturnCode;
  }

  public void setHttpReturnCode(int httpReturnCode) {
    this.httpReturnCode = httpReturnCode;
  }

}
