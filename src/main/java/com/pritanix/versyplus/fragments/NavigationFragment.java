/*
 * Navigation hooks: report the current location, reset a class's stored location, and refetch head
 * data.
 */
package com.pritanix.versyplus.fragments;

import com.pritanix.core.common.util.NavigationHelper;

public interface NavigationFragment {
    public NavigationHelper.Location getCurrentLocation() throws Exception;
    public void resetForFragmentClass(String fragmentId);
    public void resetFetchHeadFromServer(boolean showDialog);
}
