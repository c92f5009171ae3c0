/*
 * Shows one image full screen and animates its size between a rectangle given by the caller and a
 * computed rectangle that fits the image inside the root container without changing its aspect
 * ratio. prepareImage has to run first. It stores the collapsed rectangle and the duration, hides
 * both image views and starts an asynchronous load. When the load reports the image size,
 * calculateBounds derives expandedRect. startAnimation then resizes the plain ImageView through
 * paired width and height animators. After an expansion it hands the drawable to the zoomable
 * TouchImageView, so both rectangles must exist before any animation starts.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.ui.util.TouchImageView;
import com.solsavia.chat.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

public class FullScreenMediaFragment extends BaseFragment implements FullScreenMedia {

    /**
     * The view that is resized frame by frame and shown only while an animation runs.
     */
    private ImageView photo;
    /**
     * Zoomable view that holds the image only after an expansion has finished.
     */
    private TouchImageView photoFinal;
    private int animationDuration;
    /**
     * Set only by calculateBounds once the photo has loaded, and null until then.
     */
    private Rect expandedRect;
    /**
     * Only its width and height are read: the starting size when expanding and the end size when
     * collapsing.
     */
    private Rect collapsedRect;
    private FrameLayout rootContainer;

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return UserTriggeredEventObserver.getGenericEventObserver(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fullscreen_media_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photo = (ImageView) view.findViewById(R.id.photo);
        photoFinal = (TouchImageView) view.findViewById(R.id.photo_final);
        rootContainer = (FrameLayout) view.findViewById(R.id.root_container);
    }

    @Override
    public void setConversationId(String conversationId) {
        // N/A
    }

    @Override
    public void prepareImage(Drawable drawable, Rect collapsedRect, final BitmapHelper.SetPhotoListener photoListener, String url, int animationDuration) {
        this.collapsedRect = collapsedRect;
        this.animationDuration = animationDuration;
        // CENTER_CROP keeps the image filling the view at every intermediate size, so the image is
        // cropped rather than stretched while the width and height change.
        photo.setImageDrawable(drawable);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both views stay hidden until the animation start callback makes the animated view
        // visible.
        photo.setVisibility(View.INVISIBLE);
        photoFinal.setVisibility(View.INVISIBLE);
        // The screen size is passed to the loader as the target decode size, independent of the
        // container's size.
        final Pair<Integer, Integer> screenDim = BitmapHelper.getScreenDimensions();

        BitmapHelper.INSTANCE.setPhotoAsync(new BitmapHelper.SetPhotoListener() {
            @Override
            public void onPhotoUnavailable(String imageName, BitmapHelper.ProfileImageError error) {
                if(photoListener!=null)
                    photoListener.onPhotoUnavailable(imageName, error);
            }

            @Override
            public void onPhotoSet(int width, int height) {
                // Bounds have to be computed before the caller is told the photo is set, so a
                // caller that starts the animation from onPhotoSet finds expandedRect ready.
                calculateBounds(width, height);

                if(photoListener!=null)
                    photoListener.onPhotoSet(width, height);
            }
        }, photo, screenDim.first.intValue(), screenDim.second.intValue(), url, false);
    }


    @Override
    public void startAnimation(final boolean isExpanding) {
        AnimatorSet set = getBodySizeAnimatorSet(isExpanding);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When collapsing, the zoomable view is hidden so only the shrinking copy shows.
                // Zoom is reset in both directions so a later expansion starts unzoomed.
                if (isExpanding) {
                    photo.setVisibility(View.VISIBLE);
                } else {
                    photo.setVisibility(View.VISIBLE);
                    photoFinal.setVisibility(View.INVISIBLE);
                }
                photoFinal.resetZoom();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After expanding, the finished drawable moves to the zoomable view for pinch
                // zoom. After collapsing, both views end up hidden.
                if (isExpanding) {
                    photo.setVisibility(View.INVISIBLE);
                    photoFinal.setVisibility(View.VISIBLE);
                    photoFinal.setImageDrawable(photo.getDrawable());
                } else {
                    photo.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    /**
     * Fits the image inside the container's current size, so the container must already be laid
     * out. Example with a 1080x1920 container: a 2000x1000 image has ratio 2.0 > 0.5625 and gives
     * width 1080, height 540, top 690, rect (0,690,1080,1230). A 1000x2000 image has ratio 0.5 and
     * gives height 1920, width 960, left 60, rect (60,0,1020,1920).
     */
    private void calculateBounds(int imageWidth, int imageHeight) {
        Pair<Integer, Integer> maxDimensions = new Pair<>(rootContainer.getWidth(), rootContainer.getHeight());

        double maxRatio = ((double) maxDimensions.first / (double) maxDimensions.second);
        double imageRatio = ((double) imageWidth / (double) imageHeight);

        int top;
        int bottom;
        int left;
        int right;

        // Equal ratios take the second branch, which fills the height and so roughly the full
        // width too.
        if (maxRatio < imageRatio) {
            //image wider
            int width = maxDimensions.first;
            int height = (int) Math.round(width / imageRatio);

            // The free space is split evenly so the image is centred along the short axis.
            top = (int) Math.round((maxDimensions.second - height) / 2d);
            bottom = top + height;

            left = 0;
            right = left + width;

        } else {
            //max wider
            int height = maxDimensions.second;
            int width = (int) Math.round(height * imageRatio);

            left = (int) Math.round((maxDimensions.first - width) / 2d);
            right = left + width;

            top = 0;
            bottom = top + height;
        }
        expandedRect = new Rect(left, top, right, bottom);
    }
    private AnimatorSet getBodySizeAnimatorSet(boolean isExpanding) {
        Animator widthValueAnimator = getWidthValueAnimator(isExpanding);
        Animator heightValueAnimator = getHeightValueAnimator(isExpanding);

        AnimatorSet animatorSet = new AnimatorSet();
        // Running both animators together keeps width and height in step. The set's duration and
        // interpolator apply to both children.
        animatorSet.playTogether(widthValueAnimator, heightValueAnimator);
        animatorSet.setDuration(animationDuration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    private ValueAnimator getHeightValueAnimator(boolean isExpanding) {
        // Expanding runs from the collapsed height to the expanded height, and collapsing runs the
        // reverse.
        int initialHeight = isExpanding ? collapsedRect.height() : expandedRect.height();
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, isExpanding ? expandedRect.height() : collapsedRect.height());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = photo.getLayoutParams();
                // Each frame writes the new size into the layout params and requests a layout.
                // Only the view's size changes here, not its position.
                params.height = val;
                photo.setLayoutParams(params);
                photo.requestLayout();
            }
        });

        return animator;
    }

    private ValueAnimator getWidthValueAnimator(boolean isExpanding) {
        int initialWidth = isExpanding ? collapsedRect.width() : expandedRect.width();
        ValueAnimator animator = ValueAnimator.ofInt(initialWidth, isExpanding ? expandedRect.width() : collapsedRect.width());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = photo.getLayoutParams();
                params.width = val;
                photo.setLayoutParams(params);
                photo.requestLayout();
            }
        });

        return animator;
    }

    @Override
    public void onDestroyView() {
        // Bitmaps of both views are released before the view hierarchy is torn down.
        BitmapHelper.recycleBitmaps(photo);
        BitmapHelper.recycleBitmaps(photoFinal);
        super.onDestroyView();
    }
}
