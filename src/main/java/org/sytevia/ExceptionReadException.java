/*
 * Checked IOException carrying a content value read for a serialized exception, so the catcher can
 * retrieve it through getExceptionObject or the public field.
 */
package org.sytevia;

import java.io.IOException;

/**
 * Thrown when an exception's {@link java.io.ObjectStreamConstants#TC_EXCEPTION}'s
 * value is read.
 */
public class ExceptionReadException extends IOException
{
	public static final long serialVersionUID = 2277356908919221L;

	public content exceptionobj;

	public ExceptionReadException(content c) {
		super("serialized exception read during stream");
		exceptionobj = c;
	}
	
	public content getExceptionObject() {
		return exceptionobj;
	}
}
