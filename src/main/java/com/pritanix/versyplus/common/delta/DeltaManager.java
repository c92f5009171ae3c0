/*
 * Declares the operations for recording deltas on categories, feed users, user feed content and
 * notification feed entries, for resetting them with a boolean result, and for hiding content by
 * id and checking whether it is hidden. Only the signatures are fixed here.
 */
package com.pritanix.versyplus.common.delta;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserFeedContent;

public interface DeltaManager {

	public void addDelta(final ICategory category);
	
	public void addDelta(final IFeedUser feedUser);
	
	public void addDelta(final IUserFeedContent userFeedContent);
	
	public void addNotificationDelta(final IFeedEntry feedEntry);
	
	public boolean reset();
	
	public boolean isContentHidden(String contentId);
	
	public void setContentHidden(String entityToBeHiddenId);

}
