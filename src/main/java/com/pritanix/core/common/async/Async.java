package com.pritanix.core.common.async;

import java.lang.annotation.Documented;

/**
 * Denotes a class or method as performing actions asynchronously
 */
@Documented
public @interface Async{}
