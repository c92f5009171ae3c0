/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.pritanix.versyplus.view.content;

public interface ImageContentView {

}
