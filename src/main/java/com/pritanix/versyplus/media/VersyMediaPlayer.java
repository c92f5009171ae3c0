/*
 * Plays one audio or video item inside a list fragment. Video renders into a TextureView, and the
 * class drives the play button, thumbnail, overlay, progress bar, retry button and a
 * MediaControllerView around it. A tap on play, a retry or autoplay goes through startVideo, which
 * builds a fresh MediaPlayer on the current surface and prepares it asynchronously; onPrepared
 * then letterboxes the picture, seeks to any saved position, starts playback and starts a
 * background poller that toggles the buffering spinner every 200 ms. Fullscreen moves playback
 * onto a new TextureView in the activity's fullscreen frame and back again, swapping mSurface with
 * mEmbeddedSurface. onCompletion applies the loop count, reports the watched time through
 * ReportMediaEventManager, releases the player and restores the idle play UI, while a ringing
 * phone, an app-paused local broadcast and the autoplay interface can also pause or stop playback.
 */
package com.pritanix.versyplus.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.ApplicationUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventListener;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventManager;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * One instance acts as the surface listener, the controller backend, the main MediaPlayer listener
 * and the autoplay target, so startVideo registers this object on each new player. Most state
 * lives in the fields below and is shared between these callbacks and the poller thread.
 */
public class VersyMediaPlayer implements TextureView.SurfaceTextureListener, MediaControllerView.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, IAutoPlayMedia {

    // Keys for view tags
    private static final String PLAY_IMAGEVIEW_TAG = "playImageViewTag";
    /**
     * View tags let minimiseVideo, the fullscreen play icon and the fullscreen prepared listener
     * find and remove the views added for fullscreen with findViewWithTag instead of keeping
     * fields for them.
     */
    private static final String BLACK_WRAPPER_TAG = "blackWrapperTag";
    private static final String FULLSCREEN_THUMBNAIL_TAG = "fullscreenThumbnailTag";
    private static final String FULLSCREEN_LOADING_TAG = "fullscreenLoadingTag";

    /**
     * Milliseconds the controller stays visible after PauseSeekCompleteListener pauses at a
     * restored position, here 60000 ms or one minute.
     */
    private static final int sReturnSeekTimeout = 60000;
    /**
     * Delay in milliseconds before the autoplay runnable taps play; it is static, so one value
     * applies to every player, and 0 still posts the tap to run on a later pass of the UI message
     * queue.
     */
    public static int AUTO_PLAY_DELAY = 0;

    private TextureView mTextureView;
    private FrameLayout mAnchorView;
    private String mContentId;
    private Fragment mFragment;
    /**
     * Runs on the texture view's queue after AUTO_PLAY_DELAY; cancelAutoPlayRunnable is checked
     * when it runs, so stopAutoPlayMedia cancels a pending post without removing it from the
     * queue.
     */
    private Runnable autoPlayRunnable;
    private boolean cancelAutoPlayRunnable;
    /**
     * Read once by onPrepared: when true and a saved position exists, playback starts, seeks there
     * and then pauses instead of continuing; onPrepared clears it afterwards.
     */
    private boolean pauseAtSeekPosition;
    /**
     * Surface texture the next MediaPlayer renders into: the embedded view's texture, or the
     * fullscreen view's once that becomes available.
     */
    private SurfaceTexture mSurface;
    private ProgressBar mProgress;
    /**
     * Resume position in milliseconds; the poller, toggleFullScreen and the phone listener write
     * it, onPrepared seeks to it when above 0, and completion and poller shutdown reset it to 0.
     */
    private int mCurrentPosition;
    /**
     * Set from the prepared player and reported as the watched time when playback ends normally.
     */
    private int mDuration;
    private String mMimeType;
    private Handler mHandler;
    /**
     * Position seen at the previous poll; a position that has not moved past it counts as
     * buffering.
     */
    private int mLastPosition;
    private String mUrl;
    private Button mRetryButton;
    private ImageView mPlay;
    private MediaControllerView mControllerView;
    private boolean mFullScreen;
    private CheckBufferingThreadManager mCheckBufferingThreadManager;
    private RelativeLayout mPlayerOverlay;
    private ImageView mMediaThumbnail;
    /**
     * Vertical letterbox offset of the embedded picture returned by adjustAspectRatio, used again
     * as the controller anchor offset when leaving fullscreen.
     */
    private int mTextureViewOffset;
    /**
     * Screen height in pixels read once in the constructor and used as the wrapper height for
     * portrait fullscreen.
     */
    private int mFullScreenHeight;
    private FullScreenListener mFullScreenListener;
    /**
     * True from onCompletion until the next startVideo; minimiseVideo uses it to choose between
     * showing the idle embedded UI and moving the live player back to the embedded surface.
     */
    private boolean mCompleted;
    private TextureView mFullScreenTextureView;
    private FrameLayout mFullScreenBlackWrapper;
    private FrameLayout mFullScreenFrameLayout;
    private ProgressBar mFullScreenProgress;
    private TelephonyManager mTelephonyManager;
    /**
     * Set when a ringing call pauses playback; StartVidClickListener reads it on the next tap and
     * clears it.
     */
    private boolean mStopDueToPhoneCall;
    /**
     * Set when onError declines to retry and returns false, after which MediaPlayer calls
     * onCompletion; that call skips the report and the rewind, then clears the flag.
     */
    private boolean mOnCompletionCalledDueToError;
    /**
     * Embedded surface saved while the fullscreen surface is in use, so minimiseVideo can point
     * the player back at it.
     */
    private SurfaceTexture mEmbeddedSurface;
    /**
     * Size of the picture last computed by adjustAspectRatio, used to size the fullscreen
     * thumbnail shown after completion.
     */
    private int mFullScreenTextureViewWidth;
    private int mFullScreenTextureViewHeight;
    /**
     * True from an error retry until the restarted player is prepared; toggleFullScreen does
     * nothing meanwhile.
     */
    private boolean mRecoveringFromError;
    /**
     * System UI flags captured at construction and restored by minimiseVideo.
     */
    private int mSystemUiVisibility;
    private ReportMediaEventManager reportMediaEventManager;
    /**
     * -1 means no looping, 0 loops without end, and a positive n replays n more times, so 2 gives
     * three plays in a row before completion proceeds.
     */
    private int mLoopCount;
    /**
     * Replays left in the current sequence; onCompletion counts it down from mLoopCount and resets
     * it to mLoopCount once it reaches 0.
     */
    private int mLoopCountIteration;
    /**
     * Set by stopAutoPlayMedia so the next onCompletion bypasses looping and reports the position
     * reached rather than the full duration.
     */
    private boolean mIgnoreLoopCount;
    /**
     * For looping videos, true while this play sequence still owes its view report; onCompletion
     * reports once and clears it, then sets it again for the next sequence.
     */
    private boolean mReportForLoopingVideo;

    private MediaPlayer mMediaPlayer;

    private BroadcastReceiver mOnPauseBroadCastReceiver = new BroadcastReceiver() {
        // Pauses a playing player when the app sends its paused action as a local broadcast;
        // CheckBufferingThreadManager registers this receiver in start and unregisters it in stop,
        // so it listens only while playback is being polled.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pritanix.versyplus.APP_PAUSED")) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    L.i("App-Versy", "VersyMediaPlayer BroadcastReceiver OnPause");
                }
            }
        }
    };
    private String mThumbnailUrl;

    /**
     * Wires the given views to this player and captures activity state. The fragment must be
     * attached to a MainActivity, which becomes the fullscreen listener and also supplies the
     * controller, the buffering poller and the saved system UI flags. The loopcount follows the
     * rule described at mLoopCount.
     */
    protected VersyMediaPlayer(String contentId, String fileUrl, String thumbnailUrl, Fragment fragment,
                               TextureView textureView, FrameLayout anchorView, ProgressBar progressBar,
                               String mimeType, int currentPosition, Button retryButton,
                               ImageView playButton, RelativeLayout playerOverlay, ImageView mediaThumbnail, int loopcount) {
        this.mLoopCountIteration = 0;
        reportMediaEventManager = ServiceManager.getInstance().getReportMediaEventManager();
        // Autoplay reuses the play button's click path, so it gets the same network check and UI
        // changes as a manual tap.
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                if(!cancelAutoPlayRunnable) {
                    mPlay.callOnClick();
                }
            }
        };
        this.mContentId = contentId;
        this.mFragment = fragment;
        final Activity activity = getActivityContext();
        if (activity != null) {
            this.mFullScreenHeight = ApplicationUtils.getScreenHeightPx();
            mControllerView = new MediaControllerView(activity);
            mCheckBufferingThreadManager = new CheckBufferingThreadManager(activity, this);
        }
        // The cast requires the hosting activity to be a MainActivity, since fullscreen
        // registration goes through it.
        mFullScreenListener = (MainActivity) activity;
        mTextureView = textureView;
        mAnchorView = anchorView;
        mProgress = progressBar;
        mMimeType = mimeType;
        mHandler = new Handler();
        mCurrentPosition = currentPosition;
        mRetryButton = retryButton;
        mPlay = playButton;
        mUrl = fileUrl;
        mPlayerOverlay = playerOverlay;
        mLoopCount = loopcount;
        mLoopCountIteration = loopcount;
        // A looping video starts with its view report pending.
        if(mLoopCount != -1){
            mReportForLoopingVideo = true;
        }

        // Texture view black container
        ViewGroup blackContainer = (ViewGroup) mTextureView.getParent();
        // Paints the texture view's parent black so the letterboxed areas around the scaled
        // picture show black.
        blackContainer.setBackgroundColor(activity.getResources().getColor(R.color.black_colour));

        mMediaThumbnail = mediaThumbnail;
        mThumbnailUrl = thumbnailUrl;
        // The click, retry and phone listeners hold this player only through weak references.
        mPlay.setOnClickListener(new StartVidClickListener(this));
        mTextureView.setSurfaceTextureListener(this);
        mRetryButton.setOnClickListener(new RetryClickListener(this));
        // Keeps the overlay with the thumbnail and play button drawn above the texture view.
        mPlayerOverlay.bringToFront();
        setupTelephonyListener();

        // The controller first attaches to the embedded anchor; maximiseVideo and minimiseVideo
        // move it between this anchor and the fullscreen wrapper.
        mControllerView.setAnchorView(mAnchorView);


        // Captured before any fullscreen change so minimiseVideo can put the flags back.
        mSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Local videos without a thumbnail get one from a video frame
        if (isLocalVideoPath()) {
            // Fills the embedded thumbnail from a frame of the local file.
            loadLocalVideoFrameIntoThumbnail(mMediaThumbnail);
        }
    }

    private boolean isLocalVideoPath() {
        return (mMediaThumbnail.getDrawable() == null && mMimeType.contains("video") && !mUrl.startsWith("http://")
                && mUrl.startsWith("/"));
    }

    @Nullable
    private Activity getActivityContext() {
        // A null fragment makes getActivity throw, which is logged and turned into a null result;
        // a detached fragment also yields null.
        Activity activityContext = null;
        try {
            activityContext = mFragment.getActivity();
        } catch (NullPointerException e) {
            L.e("App-Versy", "VersyMediaPlayer.getActivityContext - an error occurred", e);
        }
        return activityContext;
    }

    private void setupTelephonyListener() {
        // Listens for call state only; VersyPhoneStateListener pauses playback when the phone
        // rings.
        mTelephonyManager = (TelephonyManager) VersyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(new VersyPhoneStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Holds the keep-screen-on flag on the texture view while a player is preparing or playing;
     * pause, release and completion clear it.
     */
    private void preventScreenFromSleeping(boolean keepScreenOn) {
        if (keepScreenOn) {
            mTextureView.setKeepScreenOn(true);
        } else {
            mTextureView.setKeepScreenOn(false);
        }
    }

    /**
     * true shows the spinner and overlay; false also hides the thumbnail so the live picture shows
     * through. The poller only calls it with true.
     */
    private void setBufferingProgressBar(boolean buffering) {
        if (buffering) {
            mProgress.setVisibility(View.VISIBLE);
            mPlayerOverlay.setVisibility(View.VISIBLE);
        } else {
            mMediaThumbnail.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mPlayerOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the embedded surface for startVideo, puts the view in its idle state with play button
     * and thumbnail, and registers with the list fragment as playable media; the fragment must be
     * a BaseNavigationListFragment.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = surface;
        mPlay.setVisibility(View.VISIBLE);
        mMediaThumbnail.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mControllerView.hide();
        ((BaseNavigationListFragment) mFragment).addPlayableMedia(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Unregisters from the list fragment and releases the texture. The player is released only
     * when embedded, since in fullscreen it renders into the fullscreen view's surface and keeps
     * playing. Returning false tells TextureView the texture was released here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        ((BaseNavigationListFragment) mFragment).removePlayableMedia(this);
        surface.release();
        if (!mFullScreen) {
            if (mMediaPlayer != null) {
                releaseMediaPlayer();
            }
        }

        updateTextureViewUI();

        mPlayerOverlay.setVisibility(View.VISIBLE);
        Log.i(VersyMediaPlayer.class.getSimpleName(), surface + "destroyed");

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Resets the embedded view to its idle look; removing the touch listener stops taps from
     * summoning the controller when no player is running.
     */
    private void updateTextureViewUI() {
        mPlayerOverlay.setVisibility(View.VISIBLE);

        if (mRetryButton.getVisibility() == View.VISIBLE) {
            mRetryButton.setVisibility(View.GONE);
        }

        if (mTextureView != null) {
            mTextureView.setOnTouchListener(null);
        }

        if (mControllerView.getVisibility() == View.VISIBLE) {
            mControllerView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a player; the isPlaying check avoids restarting a player that is
     * already running.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null) {
            preventScreenFromSleeping(true);
            if(!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * Each pause reports the position reached as a view event, so a pause at 12000 ms reports
     * 12000.
     */
    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            reportEvent(mMediaPlayer.getCurrentPosition());
            preventScreenFromSleeping(false);
        }
    }

    /**
     * Returns 0 without a player, so the controller shows no length; otherwise returns the
     * duration cached in onPrepared.
     */
    @Override
    public int getDuration() {
        return mMediaPlayer == null ? 0 : mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(i);
        }
    }

    /**
     * A player in a state where isPlaying is not allowed throws IllegalStateException, which is
     * treated as not playing.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (mMediaPlayer != null) {
            try {
                playing = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                // Do nothing
            }
        }
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Ignored while an error retry is preparing; otherwise the current position is saved first so
     * playback can resume from it after the switch.
     */
    @Override
    public void toggleFullScreen() {
        if (mRecoveringFromError) {
            return;
        }

        if (mMediaPlayer != null) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }

        if (!isFullScreen()) {
            maximiseVideo();
        } else {
            minimiseVideo();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {

    }

    /**
     * Also called by hand from stopAutoPlayMedia and orientationChanged. Looping restarts return
     * early and leave the player, poller and UI as they are; every other path stops the poller,
     * reports when due, releases the player and shows the idle UI for the embedded or fullscreen
     * view.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (!mIgnoreLoopCount && mLoopCount != -1) {
            // The first completion of a looping sequence reports the full duration once.
            if(mReportForLoopingVideo){
                reportEvent(mDuration);
                mReportForLoopingVideo = false;
            }
            // Infinite looping keeps the buffering poller running across the restart.
            if (mLoopCount == 0) {
                // Restarts from 0 on the same player.
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
                return;
            }
            // Example with mLoopCount 2: the iteration goes from 2 to 1 and from 1 to 0 with a
            // restart each time, and the third completion resets it to 2 and falls through.
            if (mLoopCountIteration > 0) {
                mLoopCountIteration--;
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
                return;
            }
            else {
                mLoopCountIteration = mLoopCount;
            }
        }
        // Captured before the flag is cleared so the report below can use the position reached
        // instead of the duration.
        boolean stoppedEarly = mIgnoreLoopCount;
        mIgnoreLoopCount = false;

        // Stopping the poller also unregisters the pause receiver, and its interruption zeroes the
        // saved positions.
        mCheckBufferingThreadManager.stop();
        mControllerView.hide();
        // Only report if we have completed normally
        if (!mOnCompletionCalledDueToError) {
            // A looping video that already reported its view is not reported again, and an early
            // stop reports the position reached.
            if (mLoopCount == -1 || mReportForLoopingVideo) {
                // A non-looping clip of 30000 ms stopped by autoplay at 12000 ms reports 12000;
                // one that plays to the end reports 30000.
                reportEvent(stoppedEarly ? mMediaPlayer.getCurrentPosition() : mDuration);
                mReportForLoopingVideo = false;
            }
            mMediaPlayer.seekTo(0);
            mMediaPlayer.pause();
        }
        // The next play of a looping video reports its own view again.
        mReportForLoopingVideo = mLoopCount != -1;
        // Cleared so a later completion is treated as normal again.
        mOnCompletionCalledDueToError = false;
        releaseMediaPlayer();
        // The next start plays from the beginning.
        mCurrentPosition = 0;
        mCompleted = true;
        preventScreenFromSleeping(false);
        // In fullscreen, the used TextureView is swapped for a new one of the same size in the
        // wrapper, so the next startVideo gets a fresh surface through the listener it sets on
        // mFullScreenTextureView; the thumbnail and play icon are then laid over it.
        if (mFullScreen) {
            int width = mFullScreenTextureView.getWidth();
            int height = mFullScreenTextureView.getHeight();
            mFullScreenBlackWrapper.removeView(mFullScreenTextureView);

            mFullScreenTextureView = new TextureView(getActivityContext());
            FrameLayout.LayoutParams textureViewLayoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            mFullScreenTextureView.setLayoutParams(textureViewLayoutParams);
            mFullScreenProgress.setVisibility(View.GONE);
            mFullScreenBlackWrapper.addView(mFullScreenTextureView);
            addThumbnailToFullScreenVideo();
            addPlayIconToFullScreenVideo();
        } else {
            onCompleteForEmbeddedVideo();
        }
    }

    /**
     * Alpha 0 hides the last rendered frame behind the thumbnail and play button.
     */
    private void onCompleteForEmbeddedVideo() {
        mProgress.setVisibility(View.GONE);
        updateTextureViewUI();
        mTextureView.setAlpha(0.0f);
        mPlay.setVisibility(View.VISIBLE);
        mMediaThumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * Prepared callback for embedded playback, and for the fullscreen player after minimiseVideo
     * puts it back; fullscreen starts made by startVideo use an inline listener instead. It caches
     * the duration, shows the picture, attaches the controller and touch listener, letterboxes
     * video and starts from any saved position before launching the poller.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mDuration = mp.getDuration();
        mMediaThumbnail.setVisibility(View.GONE);
        mTextureView.setAlpha(1.0f);
        mTextureView.setOnTouchListener(new ControlTouchListener());
        mControllerView.setMediaPlayer(this);
        L.i(getClass().getSimpleName(), "Video Height: " + String.valueOf(mMediaPlayer.getVideoHeight()) + " Video Width: " + String.valueOf(mMediaPlayer.getVideoWidth()));
        L.i(getClass().getSimpleName(), " onPrepared ----- Texture View Height: " + String.valueOf(mTextureView.getMeasuredHeight()) + " Texture View Width: " + String.valueOf(mTextureView.getMeasuredWidth()));
        mMediaPlayer.getVideoHeight();
        updateUiForMimeType();
        if (mMimeType.contains("video")) {
            if (mFullScreen) {
                // A wider-than-tall video passes true, so the calculation swaps the view's width
                // and height; the controller anchor offset is taken relative to the view's top.
                mTextureViewOffset = adjustAspectRatio(shoudGoFullScreenLandscape(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mFullScreenTextureView);
                mControllerView.setAnchorOffset(mTextureViewOffset - mFullScreenTextureView.getTop());
            } else {
                mTextureViewOffset = adjustAspectRatio(false, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mTextureView);
                mControllerView.setAnchorOffset(mTextureViewOffset - mTextureView.getTop());
            }
        }


        // A saved position comes from a fullscreen toggle, a phone call pause, or the poller
        // before an error retry.
        if (mCurrentPosition > 0) {
            if(pauseAtSeekPosition){
                // Will not freeze if started before seekTo is called
                mMediaPlayer.start();
                // The listener pauses once the seek lands and then removes itself.
                mMediaPlayer.setOnSeekCompleteListener(new PauseSeekCompleteListener(this));
                mMediaPlayer.seekTo(mCurrentPosition);
                pauseAtSeekPosition = false;
            }else{
                // Will freeze if started before seekTo is called
                mMediaPlayer.seekTo(mCurrentPosition);
                mMediaPlayer.start();
            }
        } else {
            mMediaPlayer.start();
        }
        // The poller spawns a thread only when none is recorded, so repeated prepares share one.
        mCheckBufferingThreadManager.start();
        mRecoveringFromError = false;

        // Below API 17 there is no video-rendering-start info event, so the playback UI is
        // revealed here rather than in onInfo.
        if (Build.VERSION.SDK_INT < 17) {
            updateUiForOlderDevices();
        }
    }

    /**
     * Reveals the playing picture and shows the controller; on API 17 and later, onInfo calls this
     * when the first video frame is rendered.
     */
    private void updateUiForOlderDevices() {
        mProgress.setVisibility(View.GONE);
        mPlayerOverlay.setVisibility(View.GONE);
        mMediaThumbnail.setVisibility(View.GONE);
        if (mControllerView.getVisibility() == View.GONE) {
            mControllerView.setVisibility(View.VISIBLE);
        }

        mControllerView.show();
    }

    /**
     * For audio, the controller timeout equals the track's duration, so the controls stay up for
     * the whole track, and the fullscreen button is hidden; a null or non-audio type uses the
     * default timeout.
     */
    private void updateUiForMimeType() {
        if (mMimeType != null && mMimeType.contains("audio")) {
            mProgress.setVisibility(View.GONE);
            mControllerView.setTimeout(mDuration);
            mControllerView.getFullScreenButton().setVisibility(View.GONE);
        } else {
            mControllerView.setTimeout(MediaControllerView.sDefaultTimeout);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        L.i(getClass().getSimpleName(), "ON VIDEO SIZE CHANGED: Video Height: " + String.valueOf(height) + "Video Width: " + String.valueOf(width));
    }

    /**
     * Only the extra code decides the outcome, and the what code is just logged. Unsupported,
     * malformed, IO and timeout extras return false, which makes MediaPlayer call onCompletion
     * with mOnCompletionCalledDueToError set. Any other extra restarts playback from mUrl and
     * returns true, so no completion follows and onPrepared resumes at the position the poller
     * last saved.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean shouldRetry = true;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                L.i(getClass().getName(), "Media error : Unknown" + String.valueOf(extra));
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                L.i(getClass().getName(), "Media error : Server died");
                break;
            default:
                Log.e(getClass().getName(), "Media error : generic playback error");
                break;
        }
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e(getClass().getName(), "Media error : unsupported media content");
                shouldRetry = false;
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e(getClass().getName(), "Media error : malformed");
                shouldRetry = false;
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e(getClass().getName(), "Media error : IO error");
                shouldRetry = false;
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e(getClass().getName(), "Media error : timeout error");
                shouldRetry = false;
                break;
            default:
                Log.e(getClass().getName(), "Media error : unknown playback error");
                break;
        }
        if (shouldRetry) {
            mProgress.setVisibility(View.VISIBLE);
            mControllerView.hide();
            startVideo(mUrl);
            // Blocks fullscreen toggling until the restarted player is prepared.
            mRecoveringFromError = true;
        } else {
            mOnCompletionCalledDueToError = true;
            return false;
        }
        return shouldRetry;
    }

    /**
     * Always returns false. MEDIA_INFO_UNKNOWN hides the spinner but keeps its space in the
     * layout.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                L.i(getClass().getName(), "Media Encoding error");
                mProgress.setVisibility(View.INVISIBLE);
                break;
            // The first rendered frame reveals the picture and controls on API 17 and later.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    updateUiForOlderDevices();
                }
                break;
            // Info code 100 restarts playback from the stored URL.
            case 100:
                // Restart playback
                startVideo(mUrl);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                }
                break;
            default:
        }
        return false;
    }

    /**
     * Checks the network first and leaves everything unchanged when a BaseFragment reports it
     * offline. Otherwise it discards any current player, builds a new one bound to mSurface and
     * prepares it asynchronously; playback begins in the prepared listener, or onError fires on
     * failure.
     */
    public void startVideo(String url) {

        try {
            // Only BaseFragment hosts get the network check; any exception while checking is
            // logged and playback goes ahead.
            if (BaseFragment.class.isAssignableFrom(mFragment.getClass())) {
                BaseFragment baseFragment = (BaseFragment) mFragment;
                if (!baseFragment.isNetworkAvailable()) {
                    baseFragment.displayNoNetworkToast(baseFragment.getView());
                    return;
                }
            }
        } catch (Exception e) {
            L.e("App-Versy", "VersyMediaPlayer.addPlayIconToFullScreenVideo.onClick Exception attempting to show no network message.", e);
        }




        // A new start clears the completed state that minimiseVideo reads.
        mCompleted = false;
        mPlay.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mUrl = url;
        // The old player is reset and released before the replacement is built, and the poller's
        // next read sees the new instance.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            L.i(getClass().getName(), mUrl);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            // Embedded playback uses onPrepared. In fullscreen, an inline listener sizes the
            // picture against the fullscreen view, starts from the beginning without seeking,
            // removes the fullscreen thumbnail and starts the poller.
            if (!mFullScreen) {
                mMediaPlayer.setOnPreparedListener(this);
            } else {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        int anchorOffset = adjustAspectRatio(false, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mFullScreenTextureView);

                        mControllerView.setAnchorOffset(anchorOffset);
                        mMediaPlayer.start();
                        mRecoveringFromError = false;
                        mFullScreenBlackWrapper.removeView(mFullScreenBlackWrapper.findViewWithTag(FULLSCREEN_THUMBNAIL_TAG));
                        mCheckBufferingThreadManager.start();
                    }
                });
                // One-shot listener: it stores the fresh fullscreen surface in mSurface and
                // unregisters itself; releasing the texture on destroy matches the false return.
                mFullScreenTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        mFullScreenTextureView.setSurfaceTextureListener(null);
                        mSurface = surface;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                        surface.release();
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });

                // A view that already has its texture will not call onSurfaceTextureAvailable
                // again, so the listener is invoked directly to set mSurface before it is bound
                // below.
                if (mFullScreenTextureView.isAvailable()) {
                    mFullScreenTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(mFullScreenTextureView.getSurfaceTexture(), mFullScreenTextureView.getWidth(), mFullScreenTextureView.getHeight());
                }
            }
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnErrorListener(this);
            // Wraps whichever surface is current, embedded or fullscreen.
            mMediaPlayer.setSurface(new Surface(mSurface));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(url);
            // Returns at once; the prepared or error listener continues the flow.
            mMediaPlayer.prepareAsync();
            preventScreenFromSleeping(true);
        } catch (IllegalStateException e) {
            mProgress.setVisibility(View.GONE);
            mPlay.setVisibility(View.VISIBLE);
            L.e("App-Versy", "VersyMediaPlayer.startVideo - an error occurred", e);
        } catch (IOException e) {
            L.e("App-Versy", "VersyMediaPlayer.startVideo - an error occurred", e);
        }
    }

    /**
     * Stops the poller first, which also unregisters the pause receiver. With a player present, it
     * stops it if playing, resets and releases it, and sets the field to null, which ends the
     * poller loop and lets the screen sleep again.
     */
    public void releaseMediaPlayer() {

        mCheckBufferingThreadManager.stop();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            preventScreenFromSleeping(false);
        }
    }

    /**
     * Exposes the controller's fullscreen button; maximiseVideo swaps its icon through this.
     */
    public ImageView getFullScreenButton() {
        return mControllerView.mFullscreenButton;
    }

    /**
     * Needs a live player. Builds a black wrapper in the activity's fullscreen frame holding a new
     * TextureView and a spinner. Once that view's surface exists, wide videos rotate the activity
     * to landscape, the controller moves onto the wrapper and the player switches to the new
     * surface while playing.
     */
    private void maximiseVideo() {
        // The completion listener is removed while the surface moves to the fullscreen
        // TextureView, and orientationChanged (or the surface callback for portrait video) puts it
        // back, so a video that ends mid-transition does not tear down the fullscreen views.
        mMediaPlayer.setOnCompletionListener(null);
        MainActivity mainActivity = (MainActivity) getActivityContext();
        mFullScreenListener.setVersyFullScreenMediaPlayer(this);
        mFullScreenFrameLayout = (FrameLayout) mainActivity.getFullScreenVideoFrameLayout();
        mFullScreenBlackWrapper = new FrameLayout(mainActivity);
        // Consuming every touch keeps taps from reaching the list underneath the fullscreen layer.
        mFullScreenBlackWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFullScreenBlackWrapper.setLayoutParams(layoutParams);
        mFullScreenBlackWrapper.setBackgroundColor(mainActivity.getResources().getColor(R.color.black_colour));
        mFullScreenBlackWrapper.setTag(BLACK_WRAPPER_TAG);
        mFullScreenFrameLayout.addView(mFullScreenBlackWrapper);

        // To check if going portrait, changes will be managed so that the video starts from the top of the screen
        // and doesn't end below the screen
        if (!shoudGoFullScreenLandscape()) {
            // Portrait fullscreen pins the wrapper to the top at screen height, so the picture
            // starts at the top and does not run past the bottom.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFullScreenBlackWrapper.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.height = mFullScreenHeight;
        }
        mFullScreenFrameLayout.setVisibility(View.VISIBLE);
        mFullScreenTextureView = new TextureView(mainActivity);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.gravity = Gravity.CENTER;
        mFullScreenTextureView.setLayoutParams(layoutParams1);

        mFullScreenBlackWrapper.addView(mFullScreenTextureView);
        mFullScreenProgress = new ProgressBar(getActivityContext());
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mFullScreenProgress.setLayoutParams(loadingParams);
        mFullScreenBlackWrapper.addView(mFullScreenProgress);

        // One-shot: the listener unregisters itself so the surface swap runs once per maximise.
        mFullScreenTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                mFullScreenTextureView.setSurfaceTextureListener(null);

                MainActivity mainActivity = (MainActivity) getActivityContext();

                boolean shouldGoFullScreenLandscape = shoudGoFullScreenLandscape();
                if (shouldGoFullScreenLandscape) {
                    // Only wide videos request landscape; orientationChanged finishes their layout
                    // after the rotation.
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // Reposition media controls
                ((ViewGroup) mControllerView.getParent()).removeView(mControllerView);

                // The controller is detached from its old parent before being anchored to the
                // wrapper, since a view can have only one parent.
                mControllerView.setIsFullScreen(true);
                mControllerView.setIsLandscape(shouldGoFullScreenLandscape);
                mControllerView.setIsShowing(false);
                mControllerView.setAnchorView(mFullScreenBlackWrapper);

                getFullScreenButton().setImageResource(R.drawable.ic_decrease_white);

                // Output switches to the fullscreen surface without interrupting playback.
                mMediaPlayer.setSurface(new Surface(surfaceTexture));
                // Keep the embedded surface before replacing it
                mEmbeddedSurface = mSurface;
                mSurface = surfaceTexture;
                // Waits 100 ms so the new view has been laid out before its size is read for
                // letterboxing.
                mFullScreenBlackWrapper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int anchorOffset = adjustAspectRatio(false, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mFullScreenTextureView);
                        mControllerView.setAnchorOffset(anchorOffset);
                    }
                }, 100);

                mFullScreenTextureView.setOnTouchListener(new ControlTouchListener());
                // Fullscreen counts as active only once the surface swap is done; if the embedded
                // surface is destroyed before this point, the player is still released.
                mFullScreen = true;
                if (!shouldGoFullScreenLandscape) {
                    mMediaPlayer.setOnCompletionListener(VersyMediaPlayer.this);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                surfaceTexture.release();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // Same direct call as in startVideo for when the texture already exists.
        if (mFullScreenTextureView.isAvailable()) {
            mFullScreenTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(mFullScreenTextureView.getSurfaceTexture(), mFullScreenTextureView.getWidth(), mFullScreenTextureView.getHeight());
        }
    }

    /**
     * Scales the view's content with a transform matrix so the video fits inside the view,
     * centred, and returns the top letterbox margin. Example: a 1080 by 1920 view and a 1920 by
     * 1080 video give a ratio of 0.5625, a target of 1080 by 607, offsets 0 and 656, and a return
     * value of 656. With verticalVideoDisplay, the view's width and height are swapped before the
     * calculation. The fitted size is also stored for the fullscreen thumbnail.
     */
    private int adjustAspectRatio(boolean verticalVideoDisplay, int videoWidth, int videoHeight, TextureView view) {
        int viewWidth;
        int viewHeight;
        if (verticalVideoDisplay) {
            viewWidth = view.getHeight();
            viewHeight = view.getWidth();
        } else {
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
        }

        // calculate aspect ratio
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        // Halves the leftover space so the picture is centred.
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        // set transform
        Matrix txform = new Matrix();
        // setScale replaces the matrix read from the view, so repeated calls do not compound
        // earlier scaling. The factors are relative to the view size because a TextureView
        // stretches its content to fill itself.
        view.getTransform(txform);
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        view.setTransform(txform);

        mFullScreenTextureViewWidth = newWidth;
        mFullScreenTextureViewHeight = newHeight;
        return yoff;
    }

    private void handleFullScreenAspectRatio(TextureView textureView, boolean shouldGoFullScreenLandscape) {
        int width;
        int height;

        if(shouldGoFullScreenLandscape) {
            width = textureView.getWidth();
            height = textureView.getHeight();
        } else {
            width = textureView.getHeight();
            height = textureView.getWidth();
        }

        float videoHeight = (float) mMediaPlayer.getVideoHeight();
        float videoWidth = (float) mMediaPlayer.getVideoWidth();

        float scaleHeight = ((float) width / videoHeight);
        float scaleWidth = ((float) height / videoWidth);

        float aspectRatio = videoWidth / videoHeight;

        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

        if (scaleWidth > scaleHeight) {
            layoutParams.width = (int) ((float) width * aspectRatio);
            layoutParams.height = width;
        } else if (scaleWidth < scaleHeight) {
            layoutParams.width = height;
            layoutParams.height = (int) ((float) height * aspectRatio);
        } else {
            layoutParams.width = height;
            layoutParams.height = width;
        }

        textureView.setLayoutParams(layoutParams);
        mFullScreenTextureViewWidth = layoutParams.width;
        mFullScreenTextureViewHeight = layoutParams.height;
    }

    /**
     * Forces portrait, then either shows the idle embedded UI after completion or points the live
     * player back at the saved embedded surface, with onPrepared as its prepared listener and the
     * controller shown. The fullscreen views are removed, the controller is re-anchored with the
     * embedded offset, the saved system UI flags are restored and mSurface reverts, so the next
     * startVideo renders into the embedded view.
     */
    public void minimiseVideo() {
        final Activity activity = getActivityContext();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (mCompleted) {
            onCompleteForEmbeddedVideo();
        } else {
            mMediaPlayer.setSurface(new Surface(mEmbeddedSurface));
            mMediaPlayer.setOnPreparedListener(this);
            mControllerView.show();
        }

        // The activity no longer holds this player as its fullscreen player.
        mFullScreenListener.setVersyFullScreenMediaPlayer(null);
        mFullScreenBlackWrapper.removeAllViews();

        mControllerView.setIsLandscape(false);
        mControllerView.setIsFullScreen(false);
        mControllerView.setVisibility(View.VISIBLE);
        mControllerView.setAnchorOffset(mTextureViewOffset);
        mControllerView.setAnchorView(mAnchorView);
        mControllerView.setIsShowing(false);

        // Cleared before the views are removed, so the embedded surface's destroy callback once
        // again releases the player.
        mFullScreen = false;
        mFullScreenFrameLayout.removeView(mFullScreenTextureView);
        mFullScreenFrameLayout.removeView(mFullScreenFrameLayout.findViewWithTag(BLACK_WRAPPER_TAG));
        // The play icon lives on the frame layout rather than the wrapper, so it is removed
        // separately.
        mFullScreenFrameLayout.removeView(mFullScreenFrameLayout.findViewWithTag(PLAY_IMAGEVIEW_TAG));
        activity.getWindow().getDecorView().setSystemUiVisibility(mSystemUiVisibility);

        mSurface = mEmbeddedSurface;
    }

    /**
     * Adds a centred play icon to the fullscreen frame after completion. Tapping it checks the
     * network, re-enables controller taps, removes the icon and restarts through startVideo, which
     * takes the fullscreen path because mFullScreen is still true.
     */
    private void addPlayIconToFullScreenVideo() {
        Drawable playDrawable = ContextCompat.getDrawable(getActivityContext(), R.drawable.ic_play_white);
        ImageView playImageView = new ImageView(getActivityContext());
        playImageView.setImageDrawable(playDrawable);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playImageView.setLayoutParams(layoutParams);
        playImageView.setTag(PLAY_IMAGEVIEW_TAG);

        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (BaseFragment.class.isAssignableFrom(mFragment.getClass())) {
                        BaseFragment baseFragment = (BaseFragment) mFragment;
                        if (!baseFragment.isNetworkAvailable()) {
                            baseFragment.displayNoNetworkToast(baseFragment.getView());
                            return;
                        }
                    }
                } catch (Exception e) {
                    L.e("App-Versy", "VersyMediaPlayer.addPlayIconToFullScreenVideo.onClick Exception attemptimg to show no network message.", e);
                }


                mFullScreenTextureView.setOnTouchListener(new ControlTouchListener());
                mFullScreenFrameLayout.removeView(mFullScreenFrameLayout.findViewWithTag(PLAY_IMAGEVIEW_TAG));
                mFullScreenProgress.setVisibility(View.VISIBLE);
                startVideo(mUrl);
            }
        });


        mFullScreenFrameLayout.addView(playImageView);
    }

    /**
     * Lays a copy of the thumbnail over the fullscreen view at the last fitted picture size. Local
     * files get a fresh video frame; others get a new Drawable from the embedded thumbnail's
     * constant state, so the two views hold separate instances. The inline fullscreen prepared
     * listener removes it by tag.
     */
    private void addThumbnailToFullScreenVideo() {
        ImageView fullscreenThumbnail = new ImageView(getActivityContext());
        if (isLocalVideoPath()) {
            loadLocalVideoFrameIntoThumbnail(fullscreenThumbnail);
        } else {
            Drawable thumbnailDrawable = mMediaThumbnail.getDrawable().getConstantState().newDrawable();
            fullscreenThumbnail.setImageDrawable(thumbnailDrawable);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFullScreenTextureViewWidth, mFullScreenTextureViewHeight, Gravity.CENTER);
        fullscreenThumbnail.setLayoutParams(layoutParams);
        fullscreenThumbnail.setTag(FULLSCREEN_THUMBNAIL_TAG);
        fullscreenThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mFullScreenBlackWrapper.addView(fullscreenThumbnail);
    }

    /**
     * Helper method to handle loading of a video frame into a given ImageView. Used to populate thumbnails
     * for local videos where there is no server provided thumbnail.
     *
     * @param imageView ImageView to update with the video frame bitmap
     */
    private void loadLocalVideoFrameIntoThumbnail(ImageView imageView) {
        try {
            L.i("App-Versy", "VersyMediaPlayer, no mediaThumbnail available for local Video. Trying to create new bitmap from video frame with url - " + mUrl);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new File(mUrl).getAbsolutePath());
            Bitmap toBitmap;
            try {
                // getFrameAtTime takes microseconds, so this asks for a frame near 100
                // microseconds into the file; a null result leaves the view unchanged.
                toBitmap = mediaMetadataRetriever.getFrameAtTime(100L);
                if (toBitmap != null) {
                    imageView.setImageBitmap(toBitmap);
                }
            } catch (OutOfMemoryError eoom) {
                // A frame too large for memory just leaves the thumbnail empty.
                L.i("App-Versy", "VersyMediaPlayer, not enough memory to create bitmap!");
            }

        } catch (Exception e) {
            // Any other failure, such as an unreadable file, is logged and no thumbnail is set.
            L.e("App-Versy", "VersyMediaPlayer exception trying to get video frame for local file.", e);
        }
    }


    /**
     * Set by the phone listener, then read and cleared by StartVidClickListener.
     */
    public boolean isStopDueToPhoneCall() {
        return mStopDueToPhoneCall;
    }

    public void setStopDueToPhoneCall(boolean stopDueToPhoneCall) {
        mStopDueToPhoneCall = stopDueToPhoneCall;
    }

    /**
     * Needs a live player. True only when the video is strictly wider than tall: 1920 by 1080
     * gives true, while 1080 by 1080 and 1080 by 1920 give false.
     */
    private boolean shoudGoFullScreenLandscape() {
        return mMediaPlayer.getVideoWidth() > mMediaPlayer.getVideoHeight();
    }

    /**
     * Looks up the framework's status bar dimension by name; getIdentifier returns 0 when it does
     * not exist, which leaves the result at 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        Activity activity = getActivityContext();
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The MIME prefix chooses a video or an audio view event for this content id with the given
     * milliseconds; any other type is only logged. Exceptions are caught and logged so reporting
     * cannot break the playback path that called it.
     */
    private void reportEvent(int duration) {
        try {
            AsyncTaskId asyncTaskId = null;
            if (mMimeType.startsWith("video/")) {
                asyncTaskId = reportMediaEventManager.reportVideoViewEvent(new ReportMediaEventListenerImpl(), mContentId, duration);
            } else if (mMimeType.startsWith("audio/")) {
                asyncTaskId = reportMediaEventManager.reportAudioViewEvent(new ReportMediaEventListenerImpl(), mContentId, duration);
            } else {
                L.d("App-Versy", "VersyMediaPlayer.reportEvent - can't handle mime type: " + mMimeType);
            }

            L.d("App-Versy", "VersyMediaPlayer.reportEvent - reporting media played, asyncTaskId: " + asyncTaskId + ", duration: " + duration);
        } catch (Exception e) {
            L.e("App-Versy", "VersyMediaPlayer.reportEvent - an error occurred reporting media played", e);
        }
    }

    /**
     * Only landscape is handled. After 200 ms for the rotated layout, the fullscreen picture is
     * refitted, the controller is shown and the completion listener is restored.
     */
    public void orientationChanged(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFullScreenBlackWrapper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int anchorOffset = adjustAspectRatio(false, mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mFullScreenTextureView);
                    mControllerView.setAnchorOffset(anchorOffset);
                    mControllerView.show();
                    mControllerView.updateProgressUi(0);

                    // maximiseVideo cleared the completion listener for the surface swap, and it
                    // is restored here after rotating to landscape; a portrait fullscreen video
                    // gets it back once its fullscreen surface is in place.
                    mMediaPlayer.setOnCompletionListener(VersyMediaPlayer.this);

                    // Treat playback that is within 250 ms of the end as completed
                    if (mMediaPlayer.getCurrentPosition() >= mMediaPlayer.getDuration() - 250) {
                        // With a 30000 ms duration, a position of 29800 passes the 29750
                        // threshold, so completion runs by hand in case the clip ended while the
                        // listener was removed.
                        onCompletion(mMediaPlayer);
                    }
                }
            }, 200);
        }
    }

    /**
     * Skipped while a player is playing; otherwise clears any earlier cancel and posts the tap.
     */
    @Override
    public void startAutoPlayMedia() {
        if(mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            cancelAutoPlayRunnable = false;
            mTextureView.postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
        }

    }

    /**
     * The texture view's tag must hold an Integer; the cast unboxes it.
     */
    @Override
    public int getTextureViewTagId() {
        return (int) mTextureView.getTag();
    }

    /**
     * True whenever a player exists, including while it prepares or is paused.
     */
    @Override
    public boolean isAutoPlayMediaPlaying() {
        return mMediaPlayer != null;
    }

    /**
     * Cancels a pending autoplay tap. A live player is finished through onCompletion with looping
     * bypassed, so it reports the position reached when a report is due, releases the player and
     * shows the idle UI.
     */
    @Override
    public void stopAutoPlayMedia() {
        cancelAutoPlayRunnable = true;
        if (mMediaPlayer != null){
           mIgnoreLoopCount = true;
           onCompletion(mMediaPlayer);
        }
    }

    /**
     * Holds the player weakly and does nothing once it is gone; after the network check it
     * restarts from the stored URL with the spinner up and the retry button hidden.
     */
    private static class RetryClickListener implements View.OnClickListener {

        private WeakReference<VersyMediaPlayer> versyMediaPlayerWeakReference;

        private RetryClickListener(VersyMediaPlayer versyMediaPlayer) {
            this.versyMediaPlayerWeakReference = new WeakReference<VersyMediaPlayer>(versyMediaPlayer);
        }

        @Override
        public void onClick(View view) {
            VersyMediaPlayer versyMediaPlayer = versyMediaPlayerWeakReference.get();
            if (null != versyMediaPlayer) {
                try {
                    if (BaseFragment.class.isAssignableFrom(versyMediaPlayer.mFragment.getClass())) {
                        BaseFragment baseFragment = (BaseFragment) versyMediaPlayer.mFragment;
                        if (!baseFragment.isNetworkAvailable()) {
                            baseFragment.displayNoNetworkToast(baseFragment.getView());
                            return;
                        }
                    }
                } catch (Exception e) {
                    L.e("App-Versy", "VersyMediaPlayer.RetryClickListener.onClick Exception attemptimg to show no network message.", e);
                }



                versyMediaPlayer.startVideo(versyMediaPlayer.mUrl);
                versyMediaPlayer.mProgress.setVisibility(View.VISIBLE);
                versyMediaPlayer.mRetryButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by manual taps and autoplay. After the network check it restarts from the stored URL;
     * if the last stop came from a phone call, it also seeks the new player to the saved position
     * and clears that flag.
     */
    private static class StartVidClickListener implements View.OnClickListener {

        private WeakReference<VersyMediaPlayer> versyMediaPlayerWeakReference;

        private StartVidClickListener(VersyMediaPlayer versyMediaPlayer) {
            this.versyMediaPlayerWeakReference = new WeakReference<VersyMediaPlayer>(versyMediaPlayer);
        }

        @Override
        public void onClick(View view) {
            VersyMediaPlayer versyMediaPlayer = versyMediaPlayerWeakReference.get();
            if (null != versyMediaPlayer) {
                try {
                    if (BaseFragment.class.isAssignableFrom(versyMediaPlayer.mFragment.getClass())) {
                        BaseFragment baseFragment = (BaseFragment) versyMediaPlayer.mFragment;
                        if (!baseFragment.isNetworkAvailable()) {
                            baseFragment.displayNoNetworkToast(baseFragment.getView());
                            return;
                        }
                    }
                } catch (Exception e) {
                    L.e("App-Versy", "VersyMediaPlayer.StartVidClickListener.onClick Exception attemptimg to show no network message.", e);
                }


                versyMediaPlayer.mPlay.setVisibility(View.GONE);
                versyMediaPlayer.mProgress.setVisibility(View.VISIBLE);
                versyMediaPlayer.startVideo(versyMediaPlayer.mUrl);
                if (versyMediaPlayer.isStopDueToPhoneCall()) {
                    versyMediaPlayer.mMediaPlayer.seekTo(versyMediaPlayer.mCurrentPosition);
                    versyMediaPlayer.setStopDueToPhoneCall(false);
                }
            }
        }
    }

    /**
     * Only the ringing state matters: a playing player is paused without a view report and its
     * position is saved, and nothing resumes it when the call ends.
     */
    private static class VersyPhoneStateListener extends PhoneStateListener {

        private WeakReference<VersyMediaPlayer> versyMediaPlayerWeakReference;

        private VersyPhoneStateListener(VersyMediaPlayer versyMediaPlayer) {
            this.versyMediaPlayerWeakReference = new WeakReference<VersyMediaPlayer>(versyMediaPlayer);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            VersyMediaPlayer versyMediaPlayer = versyMediaPlayerWeakReference.get();
            if (null != versyMediaPlayer) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (versyMediaPlayer.mMediaPlayer != null && versyMediaPlayer.mMediaPlayer.isPlaying()) {
                            versyMediaPlayer.mMediaPlayer.pause();
                            versyMediaPlayer.mCurrentPosition = versyMediaPlayer.getCurrentPosition();
                            versyMediaPlayer.setStopDueToPhoneCall(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On a touch down the controller is made visible and shown; returning false leaves the event
     * unconsumed.
     */
    private class ControlTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (mControllerView.getVisibility() == View.GONE) {
                    mControllerView.setVisibility(View.VISIBLE);
                }
                mControllerView.show();
            }
            return false;
        }
    }

    /**
     * Polls the player every 200 ms on a background thread, comparing positions to decide between
     * playing and buffering, and posts the spinner changes to the UI thread. start spawns a thread
     * only when none is recorded. The loop ends when the player field becomes null or the thread
     * is interrupted, and an interrupt zeroes the saved positions. start and stop also register
     * and unregister the app-paused receiver.
     */
    private class CheckBufferingThreadManager implements Runnable {
        Thread backgroundThread;

        private WeakReference<Activity> mActivityWeakRef;
        private WeakReference<VersyMediaPlayer> mVersyMediaPlayerWeakRef;

        public CheckBufferingThreadManager(Activity activity, VersyMediaPlayer versyMediaPlayer) {
            this.mActivityWeakRef = new WeakReference<Activity>(activity);
            this.mVersyMediaPlayerWeakRef = new WeakReference<VersyMediaPlayer>(versyMediaPlayer);
        }

        public void start() {
            if (backgroundThread == null) {
                backgroundThread = new Thread(this);
                backgroundThread.start();
                L.i("App-Versy", "CheckBufferingThreadManager starting...");
            }
            // Registers on every start call, including when the thread is already running.
            LocalBroadcastManager.getInstance(mActivityWeakRef.get()).registerReceiver(mVersyMediaPlayerWeakRef.get().mOnPauseBroadCastReceiver,
                    new IntentFilter("com.pritanix.versyplus.APP_PAUSED"));
        }

        public void stop() {
            if (backgroundThread != null) {
                backgroundThread.interrupt();
            }
            LocalBroadcastManager.getInstance(mActivityWeakRef.get()).unregisterReceiver(mVersyMediaPlayerWeakRef.get().mOnPauseBroadCastReceiver);
        }

        @Override
        public void run() {
            try {
                final VersyMediaPlayer versyMediaPlayer = mVersyMediaPlayerWeakRef.get();
                MediaPlayer mediaPlayer;
                // The field is re-read on every pass, so the null set by releaseMediaPlayer ends
                // the loop.
                while ((mediaPlayer = versyMediaPlayer.mMediaPlayer) != null) {
                    try {
                        // A paused player is skipped, so the spinner keeps its last state.
                        if (mediaPlayer.isPlaying()) {
                            versyMediaPlayer.mCurrentPosition = mediaPlayer.getCurrentPosition();

                            // Example: 5200 after 5000 counts as playing and hides the spinner;
                            // 5000 after 5000, or a smaller value after a seek back, counts as
                            // buffering and shows it.
                            if (versyMediaPlayer.mCurrentPosition > versyMediaPlayer.mLastPosition) {
                                L.i("App-Versy", "VersyMediaPlayer Playing...");
                                if (versyMediaPlayer.mFullScreen) {
                                    mActivityWeakRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            versyMediaPlayer.mFullScreenProgress.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    mActivityWeakRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            versyMediaPlayer.mProgress.setVisibility(View.GONE);
                                        }
                                    });
                                }

                            } else if (versyMediaPlayer.mCurrentPosition < versyMediaPlayer.mLastPosition || versyMediaPlayer.mCurrentPosition == versyMediaPlayer.mLastPosition) {
                                L.i("App-Versy", "VersyMediaPlayer Buffering...");
                                if (versyMediaPlayer.mFullScreen) {
                                    mActivityWeakRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            versyMediaPlayer.mFullScreenProgress.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else {
                                    mActivityWeakRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            versyMediaPlayer.setBufferingProgressBar(true);
                                        }
                                    });
                                }
                            }
                            versyMediaPlayer.mLastPosition = versyMediaPlayer.mCurrentPosition;
                        }
                    } catch (IllegalStateException e) {
                        // A player released between reads throws IllegalStateException, which is
                        // logged, and the loop continues.
                        L.e("App-Versy", "VersyMediaPlayer.CheckBufferingThreadManager.run - an error occurred", e);
                    }

                    // An interrupt during the sleep, or one set earlier, throws
                    // InterruptedException here and leaves the loop.
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {

                // Zeroes the saved positions so a later prepare does not resume from them.
                L.i("App-Versy", "CheckBufferingThreadManager stopping...");
                mVersyMediaPlayerWeakRef.get().mCurrentPosition = 0;
                mVersyMediaPlayerWeakRef.get().mLastPosition = 0;
            } finally {
                // Lets the next start spawn a new thread.
                backgroundThread = null;
            }
        }

        public boolean isRunning() {
            return backgroundThread != null;
        }
    }


    /**
     * Success callbacks do nothing. Errors are logged and passed to
     * ServerResponseUtils.handleServerError, whose result changes nothing here; the error must be
     * a VersyAsyncTaskError for the cast.
     */
    private static class ReportMediaEventListenerImpl implements ReportMediaEventListener {

        @Override
        public void onReportVideoViewEvent(AsyncTaskId asyncTaskId, String contentId) {
        }

        @Override
        public void onReportAudioViewEvent(AsyncTaskId asyncTaskId, String contentId) {
        }

        @Override
        public void onReportExternalVideoViewEvent(AsyncTaskId asyncTaskId, String contentId) {
            L.i("App-Versy", "ContentView.ReportMediaEventListenerImpl.onReportExternalVideoViewEvent - asyncTaskId: " + asyncTaskId + ", contentId: " + contentId);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "ContentView.ReportMediaEventListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
                return;
            }
        }

    }

    /**
     * MainActivity implements this; maximiseVideo hands it this player and minimiseVideo clears it
     * with null.
     */
    public interface FullScreenListener {
        void setVersyFullScreenMediaPlayer(VersyMediaPlayer versyMediaPlayer);
    }

    /**
     * After onPrepared starts playback and the seek to a restored position lands, this pauses
     * there, which also reports the position. It then removes itself so later seeks do not pause,
     * and keeps the controller up for sReturnSeekTimeout.
     */
    private static class PauseSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        private WeakReference<VersyMediaPlayer> versyMediaPlayerWeakReference;

        private PauseSeekCompleteListener(VersyMediaPlayer versyMediaPlayer) {
            this.versyMediaPlayerWeakReference = new WeakReference<VersyMediaPlayer>(versyMediaPlayer);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            VersyMediaPlayer versyMediaPlayer = versyMediaPlayerWeakReference.get();
            if(versyMediaPlayer != null) {
                versyMediaPlayer.pause();
                versyMediaPlayer.mMediaPlayer.setOnSeekCompleteListener(null);
                versyMediaPlayer.mControllerView.show(sReturnSeekTimeout);
            }
        }
    }
}
