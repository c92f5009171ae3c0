/*
 * Turns any Volley failure on a media request into a VersyAsyncTaskError of the media upload kind,
 * carrying the Volley error's cause rather than the error itself, and hands it to the callback
 * listener with the task id.
 */
package com.pritanix.versyplus.network.media;

import com.android.volley.VolleyError;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.network.base.BaseErrorListener;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;

public final class MediaErrorListener extends BaseErrorListener {
    
    public MediaErrorListener(CallbackListener listener) {
        super(listener);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        VersyAsyncTaskError versyAsyncTaskError = new VersyAsyncTaskError(VersyAsyncTaskError.MEDIA_UPLOAD_ERROR, volleyError.getCause());
        listener.onError(asyncTaskId, versyAsyncTaskError);
    }

}
