/*
 * Declares an empty documented marker annotation with no members and default retention.
 */
package com.pritanix.core.common.network;

import java.lang.annotation.Documented;

@Documented
public @interface Network {
}
