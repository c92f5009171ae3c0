package com.pritanix.core.common.database;

import java.lang.annotation.Documented;

/**
 * Denotes a class or method as performing database actions
 */
@Documented
public @interface Database{}
