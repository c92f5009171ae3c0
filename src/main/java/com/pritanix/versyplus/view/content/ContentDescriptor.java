/*
 * Lets a content view report whether it shows image or media.
 */
package com.pritanix.versyplus.view.content;

public interface ContentDescriptor {

	public boolean isImageContent();

	public boolean isMediaContent();

}
