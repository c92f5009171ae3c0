/*
 * Request carrying only a maximum conversation count, which is zero when the setter is never
 * called.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetLatestConversationsRequest extends MessengerRequest
{

    int maxCount;

    public int getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }
    
    

}
