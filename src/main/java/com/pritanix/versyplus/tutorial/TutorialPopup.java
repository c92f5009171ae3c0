/*
 * Shows one tutorial tip in a PopupWindow under an anchor view and reports when it ends to a
 * TutorialPopupCallback. showPopup finds the text for the popup type, inflates the tip and places
 * it. It then watches the anchor's root view for detachment and sets the shared isShowingPopup
 * flag. The tip can go away through a tap on it, a touch outside it, the root detaching,
 * dismissTooltip or cancelToolTip. Every one of these runs through PopupWindow.dismiss and ends in
 * onDismiss, which clears the flag, drops the listener and calls back unless the popup was
 * cancelled.
 */
package com.pritanix.versyplus.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;

/**
 * A one-off tip shown in a popup just below (or, without room, above) the view it explains. The
 * popup type picks the text. Callers check and set their own "seen" flag in PreferenceUtils, and
 * check isShowingPopup so that only one tip is on screen at a time. A tap on the tip, or anywhere
 * outside it, dismisses it.
 */
public class TutorialPopup implements PopupWindow.OnDismissListener {

    /**
     * True while any tutorial popup is on screen.
     */
    public static boolean isShowingPopup = false;

    /**
     * Used only to inflate the tip's layout.
     */
    private Context mContext;
    /**
     * Picks the text through getTextResId and is passed back unchanged to the callback.
     */
    private int mPopupType;
    /**
     * May be null, in which case onDismiss reports nothing.
     */
    private TutorialPopupCallback mCallback;
    /**
     * Null until showPopup gets past its checks, so isTooltipShown is false before that.
     */
    private PopupWindow mPopupWindow;
    /**
     * The root view that holds the detach listener. It is non-null only between a successful
     * showPopup and onDismiss, so the listener is removed from the same view it was added to.
     */
    private View mAnchor;
    /**
     * Read by onDismiss to hold back the callback.
     */
    private boolean mCancelled;

    /**
     * The anchor's window going away (activity closed) takes the tip with it, otherwise
     * isShowingPopup would stay set and block every later tip. The anchor's root is watched, since
     * a list row is detached and attached again whenever its list is rebound.
     */
    private View.OnAttachStateChangeListener mAnchorDetachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Goes through dismissTooltip, so the flag and the listener are cleared in onDismiss
            // just as they are after a tap.
            dismissTooltip();
        }
    };

    public TutorialPopup(Context context, int popupType, TutorialPopupCallback callback) {
        mContext = context;
        mPopupType = popupType;
        mCallback = callback;
    }

    public void showPopup(View anchor) {
        // An unknown type gives 0 and is logged and dropped, the same way as a missing anchor.
        int textResId = getTextResId(mPopupType);
        // An anchor that is not in a window yet (or any more) has no token, and showing would throw.
        if (textResId == 0 || anchor == null || anchor.getWindowToken() == null) {
            L.w("App-Versy", "TutorialPopup.showPopup - not shown, popupType: " + mPopupType + ", anchor: " + anchor);
            return;
        }

        // The cast requires the layout's root to be a TextView. With no parent given, the popup's
        // own WRAP_CONTENT size applies.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tutorial_popup, null);
        textView.setText(textResId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTooltip();
            }
        });

        mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so a touch outside dismisses the tip and still reaches the screen below.
        // An outside touch is only reported when the popup has a background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // Sending every dismissal to onDismiss keeps isShowingPopup and the listener in step with
        // what is on screen.
        mPopupWindow.setOnDismissListener(this);

        // Centred under the anchor; showAsDropDown moves it above the anchor when there is no room
        // below.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: an anchor 300 px wide and a tip 200 px wide give (300 - 200) / 2 = 50, so the
        // tip starts 50 px in. A tip 260 px wide under a 100 px anchor gives -80 and overhangs
        // both sides equally.
        int xOffset = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // A y offset of 0 puts the tip's top against the anchor's bottom edge.
        mPopupWindow.showAsDropDown(anchor, xOffset, 0);

        mAnchor = anchor.getRootView();
        // Registered only once the popup is up; onDismiss is the one place that removes it.
        mAnchor.addOnAttachStateChangeListener(mAnchorDetachListener);
        isShowingPopup = true;
        L.d("App-Versy", "TutorialPopup.showPopup - popupType: " + mPopupType);
    }

    public boolean isTooltipShown() {
        // False before showPopup has built a window, and false again once that window has been
        // dismissed.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Dismisses the tip if it is showing; the callback is told through onDismiss.
     */
    public void dismissTooltip() {
        // The guard makes a call before showPopup, or a repeat call, do nothing.
        if (isTooltipShown()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Dismisses the tip without telling the callback, for a screen that goes away.
     */
    public void cancelToolTip() {
        // Set before dismissing because onDismiss reads it as the popup goes away.
        mCancelled = true;
        dismissTooltip();
    }

    @Override
    public void onDismiss() {
        // Cleared on every path, a cancel included, since all of them end here.
        isShowingPopup = false;
        if (mAnchor != null) {
            mAnchor.removeOnAttachStateChangeListener(mAnchorDetachListener);
            mAnchor = null;
        }
        L.d("App-Versy", "TutorialPopup.onDismiss - popupType: " + mPopupType + ", cancelled: " + mCancelled);
        // Example: cancelToolTip on a type 4 tip clears the flag and the listener but never calls
        // popupDismissed(4).
        if (mCallback != null && !mCancelled) {
            mCallback.popupDismissed(mPopupType);
        }
    }

    /**
     * Popup types 1 to 12 follow the order of the tutorial flags in PreferenceUtils, with 9 (the
     * communities of a new post) and 11 (no network) between them; 13 is the "be the first" tip of an
     * empty community. 0 means no tip for the type.
     */
    private static int getTextResId(int popupType) {
        // Example: type 11 gives the no-network text, while 0 or 14 fall to default and showPopup
        // shows nothing.
        switch (popupType) {
            case 1: return R.string.tutorial_popup_editor;
            case 2: return R.string.tutorial_popup_replies;
            case 3: return R.string.tutorial_popup_quick_editor;
            case 4: return R.string.tutorial_popup_king;
            case 5: return R.string.tutorial_popup_invite;
            case 6: return R.string.tutorial_popup_overlay;
            case 7: return R.string.tutorial_popup_dm;
            case 8: return R.string.tutorial_popup_like_clicked;
            case 9: return R.string.tutorial_popup_communities;
            case 10: return R.string.tutorial_popup_post_button;
            case 11: return R.string.tutorial_popup_no_network;
            case 12: return R.string.tutorial_popup_sidebar_communities;
            case 13: return R.string.tutorial_popup_be_first;
            default: return 0;
        }
    }
}
