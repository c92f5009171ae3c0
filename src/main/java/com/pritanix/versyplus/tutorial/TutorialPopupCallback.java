package com.pritanix.versyplus.tutorial;

/**
 * Told when a tutorial popup has gone, so the next tip of a sequence can be shown.
 */
public interface TutorialPopupCallback {

    /**
     * popupType is the type the popup was built with. A popup ended by cancelToolTip does not call
     * this.
     */
    public void popupDismissed(int popupType);
}
