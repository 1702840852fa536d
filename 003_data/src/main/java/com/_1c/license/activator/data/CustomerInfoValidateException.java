/*
 * Unchecked exception carrying the message of a failed customer-data check.
 */
package com._1c.license.activator.data;

public final class CustomerInfoValidateException extends RuntimeException
{

	public CustomerInfoValidateException(String message) {
		super(message);
	}
}
