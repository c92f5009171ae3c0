/*
 * Callbacks for playback, buffering, first frame and external stop errors.
 */
package com.pritanix.versyplus.media;

public interface MediaStateListener {

	public void onPlay();

	public void onBuffer();

	public void onFirstVideoFrameRendered();

	public boolean onStopWithExternalError(int error);
}
