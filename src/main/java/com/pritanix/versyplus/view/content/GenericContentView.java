package com.pritanix.versyplus.view.content;

import com.pritanix.versyplus.view.GenericView;

/**
 * A content view that can also switch between redacted and shown content.
 */
public interface GenericContentView extends GenericView, ContentDescriptor {

	/**
	 * set the redaction state of the content view, and update the text as necessary
	 * @param isRedacted
	 */
	public void setRedacted(boolean isRedacted);
	
}
