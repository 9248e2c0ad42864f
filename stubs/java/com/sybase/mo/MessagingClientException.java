/*
 * Stand-in for the middleware (SUP) client library's exception (com.sybase.mo), which no registry
 * serves: a failure of the client, such as a registration without user or activation code.
 */
package com.sybase.mo;

public class MessagingClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessagingClientException(String message) {
		super(message);
	}
}
