/*
 * Host callbacks that let a fragment set the toolbar and direct-messaging titles, get the overflow
 * icon, and toggle directions text, back arrow and search-plus-bell visibility.
 */
package com.pritanix.versyplus.fragments;

import android.widget.ImageView;

public interface IToolBarListener {

	public void configureToolbarForFragment(BaseFragment fragment);

	public ImageView getDirectMessagingMenuOverflowIcon();

	public void setToolBarTitle(String text);

	public void setDirectMessagingTitle(String text);

	public void toggleDirectionsTextVisibility(boolean configureDirectionsTextVisibility);

	public void toggleBackArrowVisibility(boolean configureBackArrowVisibility);

	public void toggleSearchIconPlusBellVisibility(boolean configureSearchIconPlusBellVisibility);
}
