/*
 * Drives TutorialPopup under Robolectric, using a real activity whose only view is a button as the
 * anchor. It checks three things: each popup's own shown state, the class-wide isShowingPopup
 * flag, and what the callback recorded. The flag is static, so every popup shares it and it
 * outlives a single test method.
 */
package com.pritanix.versyplus.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialPopupTest {

    /**
     * The posting screen's chain: the communities tip (9) is shown while no other tip is, and its
     * dismissal tells the callback, which shows the next tip; a cancelled tip tells nobody.
     */
    @Test
    public void oneTipAtATimeAndDismissalIsReported() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Runs the main-looper work queued by setup and setContentView, so the anchor button has
        // been laid out before any popup is shown against it.
        shadowOf(Looper.getMainLooper()).idle();

        // Keeps each type handed to popupDismissed in call order, so both how many reports came
        // and which type each carried can be asserted.
        final List<Integer> dismissed = new ArrayList<>();
        TutorialPopupCallback callback = new TutorialPopupCallback() {
            @Override
            public void popupDismissed(int popupType) {
                dismissed.add(popupType);
            }
        };

        TutorialPopup communities = new TutorialPopup(activity, 9, callback);
        communities.showPopup(anchor);
        assertTrue(communities.isTooltipShown());
        // Read through the class rather than the instance, because this flag is what keeps a
        // second tip from appearing while one is up.
        assertTrue(TutorialPopup.isShowingPopup);

        communities.dismissTooltip();
        assertFalse(communities.isTooltipShown());
        assertFalse(TutorialPopup.isShowingPopup);
        assertEquals(1, dismissed.size());
        // Exactly one report, carrying 9, the type the popup was built with, so the dismissal
        // called back once with its own type.
        assertEquals(9, (int) dismissed.get(0));

        TutorialPopup editor = new TutorialPopup(activity, 1, callback);
        editor.showPopup(anchor);
        assertTrue(TutorialPopup.isShowingPopup);
        editor.cancelToolTip();
        assertFalse(TutorialPopup.isShowingPopup);
        // Still one entry after the cancel, so the editor tip (type 1) added nothing to the list.
        assertEquals(1, dismissed.size());
    }
}
