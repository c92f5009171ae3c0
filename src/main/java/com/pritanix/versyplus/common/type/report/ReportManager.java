/*
 * Files reports against content or users, giving one of three Reason values. Both methods are
 * marked @Async and @Network, take a ReportListener and return an AsyncTaskId.
 */
package com.pritanix.versyplus.common.type.report;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface ReportManager {

    enum Reason {
        InappropriateContent("Inappropriate Content"),
        AbusiveBehaviour("Abusive Behaviour"),
        Spam("Spam");

        /**
         * Readable label for each constant: Spam gives "Spam", and AbusiveBehaviour gives "Abusive
         * Behaviour", with a space the constant name lacks.
         */
        private String reasonStr;

        Reason (String r){
            this.reasonStr = r;
        }

        public String getReasonStr() {
            return this.reasonStr;
        }
    };

    @Async
    @Network
    AsyncTaskId reportContent(ReportListener listener, String contentId, Reason reason) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId reportUser(ReportListener listener, String userId, Reason reason) throws AsyncTaskException, NetworkException;
}
