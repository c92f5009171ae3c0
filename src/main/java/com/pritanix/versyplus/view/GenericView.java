package com.pritanix.versyplus.view;

import android.view.View;
import android.view.ViewGroup;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;

/**
 * Contract for a view built once by inflateView and then rebound to feed entries.
 */
public interface GenericView {
	
	/**
	 * inflate the view
	 * @param parent
	 * @return
	 */
	public View inflateView(final ViewGroup parent);
	
	/**
	 * get the view
	 * @return
	 */
	public View getView();
	
	/**
	 * get the layout id
	 * @return
	 */
	public int getLayoutId();
	
	/**
	 * bind data to view
	 * @param feedEntryWrapper
	 * @return true if content has loaded else false
	 */
	public boolean bindData(final IFeedEntryWrapper feedEntryWrapper, Object... optionalData);
	
	/**
	 * free up any resources
	 */
	public void freeResources();
	
	/**
	 * reset any state as necessary
	 */
	public void reset();
	
	/**
	 * set whether the view is enabled or not, ie clickable for example
	 * @param isEnabled
	 */
	public void setEnabled(final boolean isEnabled);
	
	/**
	 * set whether the view is visible or not
	 * @param isVisible
	 */
	public void setVisible(final boolean isVisible);
	
	/**
	 * does the view have content?
	 * @return
	 */
	public boolean hasContent();

}
