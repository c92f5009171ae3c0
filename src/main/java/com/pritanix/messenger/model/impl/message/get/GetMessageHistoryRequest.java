/*
 * Request payload carrying a single maxEntries count; it extends the empty MessengerRequest base
 * and adds no checks of its own.
 */
package com.pritanix.messenger.model.impl.message.get;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetMessageHistoryRequest extends MessengerRequest {
  /**
   * Defaults to 0 when never set, and negative values pass through unchanged.
   */
  int maxEntries;

  public int getMaxEntries() {
    return maxEntries;
  }

  public void setMaxEntries(int maxEntries) {
    this.maxEntries = maxEntries;
  }

}
