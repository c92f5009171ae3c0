package org.sytevia;

import java.io.IOException;

/**
 * Thrown when validity checking fails on an object during serialization or
 * deserialization.
 */
public class ValidityException extends IOException
{
	public static final long serialVersionUID = 2277356908919241L;

	/**
	 * Being an IOException, this can travel through stream reading and writing code that only
	 * declares IOException.
	 */
	public ValidityException(String msg) {
		super(msg);
	}
}
