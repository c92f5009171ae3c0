/*
 * Draws a controls bar that the caller ties to a player through setMediaPlayer and to a container
 * through setAnchorView; show adds the bar to the anchor's bottom and hide removes it. All timing
 * runs on one Handler with two messages: FADE_OUT hides after the timeout, and SHOW_PROGRESS
 * refreshes the times and seek bar and queues itself again about once a second while showing and
 * playing. Touching the bar, pressing a button or ending a drag restarts the timeout. The seek bar
 * uses a fixed 0 to 1000 scale that is mapped to and from the player's milliseconds. mShowing and
 * mDragging are shared by the view, the seek listener and the handler.
 */
package com.pritanix.versyplus.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritanix.versyplus.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Playback controls laid over the bottom of a player: play/pause, elapsed time, a seek bar, the
 * duration and a full screen switch. The controls are added to the anchor view when shown and
 * removed again when hidden, after the timeout when one is set. The player is driven through
 * {@link MediaPlayerControl}.
 */
public class MediaControllerView extends FrameLayout {

    /**
     * How long, in ms, the controls stay after the last touch.
     */
    public static int sDefaultTimeout = 3000;

    /**
     * Message codes handled by MessageHandler.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * The seek bar runs from 0 to this, whatever the duration.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Null until setMediaPlayer; while null, the handler drops every message and the buttons
     * change nothing in playback.
     */
    private MediaPlayerControl mPlayer;
    /**
     * Null until setAnchorView; show then adds nothing and hide returns at once.
     */
    private ViewGroup mAnchor;
    /**
     * Copied into the bottom margin of the layout params each time show adds the bar.
     */
    private int mAnchorOffset;
    /**
     * Copied from sDefaultTimeout when the view is built, so later changes to the static reach
     * only new controllers.
     */
    private int mTimeout = sDefaultTimeout;
    /**
     * True from show adding the bar until hide removes it; setIsShowing lets a caller that removed
     * the bar itself keep this in step.
     */
    private boolean mShowing;
    /**
     * True while the thumb is held; updateProgress then leaves the bar alone and returns 0.
     */
    private boolean mDragging;
    private boolean mIsFullScreen;
    private boolean mIsLandscape;

    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    ImageView mFullscreenButton;

    /**
     * Created with the view, so its messages run on the looper of the thread that built it.
     */
    private Handler mHandler = new MessageHandler(this);

    public MediaControllerView(Context context) {
        super(context);
        // Inflated with this as root and attached, so the layout's views become children of this
        // FrameLayout and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.media_controller_view, this, true);

        mPauseButton = (ImageButton) findViewById(R.id.media_controller_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Calling show after the action restarts the timeout, so the bar stays while the
                // user is using it.
                show();
            }
        });

        mFullscreenButton = (ImageView) findViewById(R.id.media_controller_fullscreen);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.toggleFullScreen();
                }
                show();
            }
        });

        mProgress = (SeekBar) findViewById(R.id.media_controller_progress);
        // Fixed scale; updateProgress and onProgressChanged convert between it and milliseconds.
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(new SeekListener());

        mEndTime = (TextView) findViewById(R.id.media_controller_time);
        mCurrentTime = (TextView) findViewById(R.id.media_controller_time_current);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        // player must not be null, since isFullScreen is called on it directly; the button icon
        // starts from the player's current state.
        setIsFullScreen(player.isFullScreen());
    }

    /**
     * The view the controls are laid over, at its bottom. Controls showing in the old anchor stay
     * there until they are hidden (or the caller removes them and calls setIsShowing(false)).
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
    }

    /**
     * Lifts the controls by offset pixels from the anchor's bottom, onto the bottom of a letterboxed
     * picture.
     */
    public void setAnchorOffset(int offset) {
        mAnchorOffset = offset;
        // While showing, the live layout params are changed in place; otherwise the offset waits
        // for the next show, which copies it into new params.
        if (mShowing && getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = offset;
            requestLayout();
        }
    }

    /**
     * The timeout that show() uses; 0 keeps the controls until hide() (as for audio, which sets the
     * duration).
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Whether the controls count as added to the anchor; set to false after the caller removed
     * them from it.
     */
    public void setIsShowing(boolean isShowing) {
        mShowing = isShowing;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        // The icon shows the action a tap will take: shrink while full screen, enlarge otherwise.
        mFullscreenButton.setImageResource(isFullScreen ? R.drawable.ic_decrease_white : R.drawable.ic_increase_white);
    }

    /**
     * In landscape full screen the system bars are hidden again each time the controls go, since a
     * touch on the screen brings them back.
     */
    public void setIsLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public ImageView getFullScreenButton() {
        return mFullscreenButton;
    }

    public void show() {
        show(mTimeout);
    }

    /**
     * Shows the controls for timeout ms (0 for no timeout), counting from now.
     */
    public void show(int timeout) {
        // The bar is added only once; a repeated show only refreshes the button and the timeout.
        // Progress is filled before adding so the first frame shows current times.
        if (!mShowing && mAnchor != null) {
            updateProgress();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            layoutParams.bottomMargin = mAnchorOffset;
            mAnchor.addView(this, layoutParams);
            mShowing = true;
        }
        updatePausePlay();

        // The progress is updated while showing, until the player pauses.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // Dropping the pending fade first is what lets each show extend the time instead of hiding
        // at the first deadline.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        }
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }
        mHandler.removeMessages(SHOW_PROGRESS);
        // Removed from whatever parent holds it, which is the anchor unless the caller moved it.
        if (mShowing && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Reset even when there was no parent, so the next show adds the bar again.
        mShowing = false;

        if (mIsFullScreen && mIsLandscape) {
            mAnchor.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Refreshes the times and the seek bar after delayMillis ms (0 for now), for example once the
     * screen has turned.
     */
    public void updateProgressUi(int delayMillis) {
        // Removing first keeps a single pending refresh, and the delay counts from this call.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, delayMillis);
    }

    /**
     * A touch on the controls keeps them for another timeout and is not passed to the player
     * below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show();
        // Returning true consumes the touch.
        return true;
    }

    /**
     * Returns the position, or 0 without a player or while dragging.
     */
    private int updateProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // Skipped for a duration of 0 or less, which would divide by zero; the long cast below
        // keeps 1000 * position from overflowing int for positions past about 35.8 minutes
        // (2147483 ms).
        if (duration > 0) {
            // For example, 30 s into a 2 minute video puts the bar at 250 of 1000.
            mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
        }
        // Buffer percentage 0 to 100 scaled to the bar, so 40 gives 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private void updatePausePlay() {
        // Without a player the play icon shows.
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            // A player that cannot pause keeps playing; only the icon is refreshed.
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    private static String stringForTime(int timeMs) {
        // For example, 3725000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, shown as
        // "1:02:05"; 95000 ms gives "1:35".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Kept on screen while the thumb is held; the progress updates stop so they do not
            // move the thumb under the finger.
            show(0);
            mDragging = true;
            // show(0) itself queued a refresh, which this removal cancels.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // updateProgress's own setProgress calls also arrive here with fromUser false and are
            // ignored; seeking needs a player that can seek both ways.
            if (!fromUser || mPlayer == null || !mPlayer.canSeekForward() || !mPlayer.canSeekBackward()) {
                return;
            }
            // Maps back to milliseconds: 250 of 1000 on a 120000 ms video seeks to 30000; the long
            // cast keeps duration * progress in range.
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
            mPlayer.seekTo(newPosition);
            // The elapsed time follows the finger, since updateProgress is paused while dragging.
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before updateProgress, which would otherwise return 0 without updating; show
            // then restarts the refresh loop and the normal timeout.
            mDragging = false;
            updateProgress();
            show();
        }
    }

    /**
     * Static, and it holds the view weakly, so a pending message does not keep a closed screen
     * alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MediaControllerView> mViewWeakRef;

        private MessageHandler(MediaControllerView view) {
            mViewWeakRef = new WeakReference<MediaControllerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView view = mViewWeakRef.get();
            // Messages after the view was collected, or before a player was set, are dropped.
            if (view == null || view.mPlayer == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    int position = view.updateProgress();
                    view.updatePausePlay();
                    // Next update on the next whole second of playback.
                    if (!view.mDragging && view.mShowing && view.mPlayer.isPlaying()) {
                        // Stops when dragging, hidden or paused; otherwise waits to the next whole
                        // second, so position 12340 waits 660 ms and lands on 13000.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (position % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * What the controls need from the player.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        /**
         * In milliseconds; 0 or less leaves the seek bar where it is.
         */
        int getDuration();

        /**
         * In milliseconds.
         */
        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        /**
         * 0 to 100.
         */
        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        /**
         * Read only in setMediaPlayer; afterwards the owner reports changes through
         * setIsFullScreen.
         */
        boolean isFullScreen();

        void toggleFullScreen();
    }
}
