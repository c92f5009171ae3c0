/*
 * Animates an image from the view that was clicked to a full-screen fragment and back.
 * expandContent stores the clicked view and calls prepareViews, which adds the fragment into
 * rootContainer, measures the start and end rectangles and asks the fragment to load the image.
 * When the photo is set, startExpandAnimation moves and resizes the fragment's container while the
 * background fades to black. collapseContent plays the same animation in reverse and, when it
 * ends, removes the fragment through clearViews. The flags isExpanding, isExpanded and
 * viewsPrepared, together with currentAnimator, are the state that decides which calls are
 * ignored.
 */
package com.lanleria.torch.ui.adapter.conversation;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.ui.fragment.FullScreenMedia;
import com.lanleria.torch.ui.fragment.FullScreenMediaFragment;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;

public class FragmentTransitionDelegate {

    /**
     * Held weakly so the delegate does not keep the activity alive; each fragment transaction
     * first checks that the activity is still there and not finishing.
     */
    protected final WeakReference<Activity> activityReference;

    /**
     * Duration in milliseconds, shared by the size animation, the background fade and
     * prepareImage, so the parts finish together.
     */
    protected final int animationSpeed;
    protected final FragmentManager fragmentManager;
    protected final Fragment fragment;
    protected final FullScreenMedia fragmentInterface;
    protected final ActionBar actionBar;
    protected final ViewGroup rootContainer;
    protected final FragmentTransitionListener listener;

    // Hold a reference to the current animatorValue to know if the animatorValue is still running
    protected AnimatorSet currentAnimator;

    /* If the animation is not finished isExpanded won't be true. */
    protected boolean isExpanded;

    // To know if the expanding animation is still running
    protected boolean isExpanding;

    // The view that was clicked to open full screen mode
    protected ImageView clickedView;

    // The url of the image being shown
    protected String originalUrl;

    // The view which contains the image
    protected ViewGroup expandedViewContainer;

    // The view which contains the expanded view
    protected View expandedFragmentRoot;

    // These are the original bounds of the clicked view,
    protected Rect collapsedRect;

    // and these are the ones after expanding
    protected Rect expandedRect;

    // Whether the fragment has been added and its views set up
    protected boolean viewsPrepared;

    // Original id of the root container, restored after the fragment has been added
    protected final int rootContainerId;

    /**
     * The fragment is created at once through getFragment, so an override runs before any subclass
     * fields are initialised. It is then cast to FullScreenMedia, and the cast throws if the
     * returned fragment does not implement it.
     */
    public FragmentTransitionDelegate(ActionBar actionBar, Activity activity,
            String conversationId, ViewGroup rootContainer, FragmentManager fragmentManager,
            FragmentTransitionListener listener) {

        this.actionBar = actionBar;
        this.rootContainer = rootContainer;
        this.fragmentManager = fragmentManager;
        this.listener = listener;

        activityReference = new WeakReference<Activity>(activity);

        animationSpeed = 300;

        fragment = getFragment();
        fragmentInterface = (FullScreenMedia) fragment;
        fragmentInterface.setConversationId(conversationId);
        // Captured here, before any swap, so that swapContainerId(true) can restore this id after
        // the fragment is added.
        rootContainerId = rootContainer.getId();
    }

    /**
     * Builds a two-layer drawable that goes from transparent to torch_black and installs it on the
     * fragment root; it is stored in rootBackground so fadeBackground can drive it. The version
     * branch is needed because setBackground only exists from Jelly Bean on.
     */
    private TransitionDrawable setBackground() {
        final int fullColour = expandedFragmentRoot.getResources()
                .getColor(R.color.torch_black);

        final int transparentColour = expandedFragmentRoot.getResources()
                .getColor(android.R.color.transparent);

        final ColorDrawable colours[] = {
                new ColorDrawable(transparentColour),
                new ColorDrawable(fullColour)
        };

        final TransitionDrawable td = new TransitionDrawable(colours);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            expandedFragmentRoot.setBackgroundDrawable(td);
        } else {
            expandedFragmentRoot.setBackground(td);
        }

        return td;
    }

    protected Fragment getFragment() {
        return Fragment.instantiate(rootContainer.getContext(), FullScreenMediaFragment.class.getName());
    }


    /**
     * Synchronized. clickedView is stored before the guard, so it is overwritten even when the
     * call is ignored, and collapseContent later shows whatever view was stored last.
     */
    public synchronized void expandContent(final ImageView clickedView, final int index,
            final String originalUrl) {
        this.clickedView = clickedView;
        // Only one expansion at a time. isExpanding stays true until the expand animation ends,
        // the photo turns out to be unavailable, or prepareViews finds no fragment view.
        if (!isExpanded && !isExpanding) {
            isExpanding = true;

            // Cancel any existing animators
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            // We'll be making the image visible before performing the animations,
            // that's why a drawable or other representation of the image should already be set.
            prepareViews(clickedView, new BitmapHelper.SetPhotoListener() {
                // Resets the flag and removes the fragment, so a later expandContent can start
                // over.
                @Override
                public void onPhotoUnavailable(String filename, BitmapHelper.ProfileImageError imageError) {
                    isExpanding = false;
                    clearViews();
                    if (listener != null) {
                        listener.onImageUnavailable(filename);
                    }
                }

                @Override
                public void onPhotoSet(int width, int height) {
                    // The animation waits for the image to be set; the reported width and height
                    // are not used.
                    startExpandAnimation();
                }
            }, index, originalUrl);
        }
    }

    private void startExpandAnimation() {
        final AnimatorSet set = getBodySizeAnimatorSet(true);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                if (listener != null) {
                    listener.onTransitionStarting(true);
                }
                // The original view is hidden as the animation starts, so only the copy in the
                // fragment appears to move.
                clickedView.setVisibility(View.INVISIBLE);
                fragmentInterface.startAnimation(true);
                fadeBackground(true);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The state flips to expanded only here, when the animation finishes; until then
                // isExpanded() still reports true through isExpanding.
                currentAnimator = null;
                isExpanded = true;
                isExpanding = false;
                if (listener != null) {
                    listener.onFragmentExpanded();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                currentAnimator = null;
            }
        });

        set.start();
        // Kept so that a later expand or collapse can cancel this animation.
        currentAnimator = set;
    }

    public synchronized void collapseContent() {
        // Collapsing is ignored while the expansion is still running, because isExpanded is set
        // only when the expand animation ends.
        if (isExpanded) {

            // Cancel any existing animations
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            final AnimatorSet set = getBodySizeAnimatorSet(false);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // Clears the expanding flag in case the expansion was cut short by this
                    // collapse.
                    isExpanding = false;
                    if (listener != null) {
                        listener.onTransitionStarting(false);
                    }
                    fragmentInterface.startAnimation(false);
                    fadeBackground(false);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    currentAnimator = null;
                    isExpanded = false;

                    // The fragment is removed before the original view is shown again, so the two
                    // are never visible together.
                    clearViews();

                    clickedView.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onFragmentCollapsed();
                    }
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    currentAnimator = null;
                }
            });

            set.start();
            currentAnimator = set;
        }
    }

    /**
     * Animates the container's height between the two rectangles. For example, with a collapsed
     * height of 200 and an expanded height of 1845, expanding runs from 200 to 1845 and collapsing
     * runs from 1845 to 200. Each value is written into the layout params.
     */
    private ValueAnimator getHeightValueAnimator(final boolean isExpanding) {
        final int startHeight;
        if (isExpanding) {
            startHeight = collapsedRect.height();
        } else {
            startHeight = expandedRect.height();
        }

        final ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight,
                isExpanding ? expandedRect.height() : collapsedRect.height());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final int animation = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = expandedViewContainer.getLayoutParams();
                layoutParams.height = animation;
                expandedViewContainer.setLayoutParams(layoutParams);
                expandedViewContainer.requestLayout();
            }
        });

        return heightAnimator;
    }

    /**
     * Same as the height animator, applied to the width of the container.
     */
    private ValueAnimator getWidthValueAnimator(final boolean isExpanding) {
        final int startWidth;
        if (isExpanding) {
            startWidth = collapsedRect.width();
        } else {
            startWidth = expandedRect.width();
        }

        final ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth,
                isExpanding ? expandedRect.width() : collapsedRect.width());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final int animation = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = expandedViewContainer.getLayoutParams();
                layoutParams.width = animation;
                expandedViewContainer.setLayoutParams(layoutParams);
                expandedViewContainer.requestLayout();
            }
        });

        return widthAnimator;
    }

    /**
     * Combines translation to the rectangles' global top and left with the width and height
     * animators. All four share the duration and interpolator, so position and size change in
     * step. The overshoot interpolator with tension 0.5 lets values pass their target slightly
     * before settling back.
     */
    private AnimatorSet getBodySizeAnimatorSet(final boolean isExpanding) {
        final ObjectAnimator yAnimator = ObjectAnimator.ofFloat(expandedViewContainer,
                "translationY", isExpanding ? collapsedRect.top : expandedRect.top,
                isExpanding ? expandedRect.top : collapsedRect.top);

        final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(expandedViewContainer,
                "translationX", isExpanding ? collapsedRect.left : expandedRect.left,
                isExpanding ? expandedRect.left : collapsedRect.left);

        final ValueAnimator widthAnimator = getWidthValueAnimator(isExpanding);
        final ValueAnimator heightAnimator = getHeightValueAnimator(isExpanding);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(widthAnimator, heightAnimator, yAnimator, xAnimator);
        set.setDuration(animationSpeed);
        set.setInterpolator(new OvershootInterpolator(0.5f));

        return set;
    }

    /**
     * Null until prepareViews runs for the first time, and fadeBackground does nothing while it is
     * null.
     */
    private TransitionDrawable rootBackground;

    /**
     * startTransition fades from transparent to black; reverseTransition returns to transparent
     * over the same duration.
     */
    protected void fadeBackground(final boolean fadeIn) {
        if (rootBackground != null) {
            if (fadeIn) {
                rootBackground.startTransition(animationSpeed);
            } else {
                rootBackground.reverseTransition(animationSpeed);
            }
        }
    }

    /**
     * Does nothing once the views are prepared, until clearViews resets the flag. When it does
     * nothing, the photo listener is never called.
     */
    protected void prepareViews(final ImageView clickedView,
            final BitmapHelper.SetPhotoListener listener, final int imageIndex, final String originalUrl) {
        if (!viewsPrepared) {
            // Setup the fragment
            swapContainerId(false);

            final Activity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(getFragmentAddedTransition());
                transaction.add(rootContainer.getId(), fragment);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commit();
                }
                // Runs the add synchronously, so that fragment.getView() is available a few lines
                // below.
                fragmentManager.executePendingTransactions();
            }

            // Set the fragment container back to the original value
            swapContainerId(true);

            // fragment.getView() is only ready because executePendingTransactions ran first. If
            // the activity was gone or finishing, nothing was added, and the expansion ends here.
            if (fragment.getView() == null) {
                isExpanding = false;
                return;
            }

            expandedViewContainer = (ViewGroup) fragment.getView()
                    .findViewById(R.id.expanded_container);
            expandedFragmentRoot = fragment.getView()
                    .findViewById(R.id.root_container);

            // Must follow the lookup of expandedFragmentRoot, which setBackground reads.
            rootBackground = setBackground();

            this.originalUrl = originalUrl;

            // Measures the rectangles before prepareImage, which receives collapsedRect as the
            // image's starting bounds.
            calculateRects(clickedView);

            // Set before prepareImage, so an unavailable photo's clearViews is not undone here.
            viewsPrepared = true;
            fragmentInterface.prepareImage(clickedView.getDrawable(), collapsedRect, listener,
                    originalUrl, animationSpeed);
        }
    }

    /**
     * Remove the fragment and mark the views as no longer prepared
     */
    protected void clearViews() {
        // If a commit throws IllegalStateException, viewsPrepared stays true because its
        // assignment is skipped. If the activity is gone, nothing is removed, but the flag is
        // still cleared.
        try {
            final Activity activity = activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commit();
                }
                fragmentManager.executePendingTransactions();
            }

            viewsPrepared = false;
        } catch (final IllegalStateException e) {
            // Activity is saving its instance state
        }
    }

    /**
     * The transition that should be used when adding {@link #fragment}
     *
     * @return Can be one of the values specified in {@link FragmentTransaction} or 0
     */
    protected int getFragmentAddedTransition() {
        // Zero asks for no transition animation; subclasses can override this to pick one.
        return 0;
    }

    /**
     * The transition that should be used when removing {@link #fragment}
     *
     * @return Can be one of the values specified in {@link FragmentTransaction} or 0
     */
    protected int getFragmentRemovedTransition() {
        return 0;
    }


    private void swapContainerId(final boolean original) {
        // Switches rootContainer between its own id and R.id.container, the id used while the
        // fragment is added.
        rootContainer.setId(original ? rootContainerId : R.id.container);
    }

    /**
     * Both rectangles are in global screen coordinates, matching the translation values used in
     * getBodySizeAnimatorSet.
     */
    private void calculateRects(final View clickedView) {
        collapsedRect = new Rect();
        expandedRect = new Rect();

        // Get the bounds of the clicked view
        clickedView.getGlobalVisibleRect(collapsedRect);

        // Get the full screen bounds of the root container
        rootContainer.getGlobalVisibleRect(expandedRect);

        // Moves the top below the status bar. For example, a root rectangle of (0, 0, 1080, 1920)
        // with a 75-pixel status bar becomes top 75 and height 1845.
        expandedRect.top += UiUtils.getStatusBarHeight();
    }

    public boolean isExpanded() {
        // Returns true while an expansion is still running, so callers treat an expansion in
        // progress as already expanded.
        return isExpanded || isExpanding;
    }

    /**
     * On expand, onTransitionStarting(true) is called first and then onFragmentExpanded; on
     * collapse, onTransitionStarting(false) and then onFragmentCollapsed. If the photo cannot be
     * set, onImageUnavailable is called instead of both.
     */
    public interface FragmentTransitionListener {
        void onFragmentExpanded();

        void onFragmentCollapsed();

        void onTransitionStarting(final boolean expanding);
        void onImageUnavailable(String filename);
    }
}
