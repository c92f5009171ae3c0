/*
 * Gives Glide a still frame from a video as an InputStream. loadData opens the model's location
 * with MediaMetadataRetriever, takes one frame, encodes it as PNG in memory and returns a stream
 * over those bytes. It returns null when there is no frame or something fails. getId returns the
 * location, which serves as the identity of the loaded data.
 */
package com.pritanix.versyplus.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.pritanix.versyplus.common.log.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class VideoThumbnailFetcher implements DataFetcher<InputStream> {
	
	
	private final VideoThumbnail model;
	
	public VideoThumbnailFetcher(VideoThumbnail model) {
        this.model = model;
    }
	
	@Override
	public String getId() {
		return model.url;
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception {
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// A prefix of "http", which also matches "https", uses the overload that takes request
			// headers, here an empty map; any other string is passed as a plain path.
			if(model.url.startsWith("http")) {
				final Map<String, String> headers = new HashMap<String, String>();
				retriever.setDataSource(model.url, headers);
			} else {
				retriever.setDataSource(model.url);
			}
			// With no time given, the retriever chooses the frame itself; a null frame skips the
			// block and ends in the final return null.
			Bitmap bitmap = retriever.getFrameAtTime();
            if(bitmap != null) {	
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] bitmapdata = stream.toByteArray();
				return new ByteArrayInputStream(bitmapdata);
	        } 
		} catch(Exception e) {
			L.e("App-Versy", "VideoThumbnailFetcher.loadData - an error occurred getting video thumbnail:" + e.getMessage());
		} finally {
			// Runs on every path, including the early return, so the retriever is always released.
			if(retriever != null) {
				retriever.release();
			}
		}
		return null;
	}
	
	@Override
	public void cleanup() {
		// no op
	}

	@Override
	public void cancel() {
		// no op
	}

}
