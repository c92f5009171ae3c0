/*
 * Asynchronous reporting of media views for a content id, split into audio, video and external
 * video, each answered by its own callback in ReportMediaEventListener.
 */
package com.pritanix.versyplus.common.type.event.media;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface ReportMediaEventManager {

    /**
     * durationMillis is an int, so a single report can express at most 2147483647 ms, about 24.8
     * days of play time.
     */
    @Async @Network public AsyncTaskId reportAudioViewEvent(ReportMediaEventListener reportMediaEventListener, String contentId, int durationMillis) throws AsyncTaskException, NetworkException;
    @Async @Network public AsyncTaskId reportVideoViewEvent(ReportMediaEventListener reportMediaEventListener, String contentId, int durationMillis) throws AsyncTaskException, NetworkException;
    /**
     * External video views carry no duration, only the content id.
     */
    @Async @Network public AsyncTaskId reportExternalVideoViewEvent(ReportMediaEventListener reportMediaEventListener, String contentId) throws AsyncTaskException, NetworkException;
    
}
