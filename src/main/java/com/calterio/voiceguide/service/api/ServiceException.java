/*
 * A checked exception that ServiceImp uses to wrap every transport or request-building failure,
 * keeping the original cause when there is one.
 */
package com.calterio.voiceguide.service.api;

/**
 * A legacy API call that did not get an answer: no connection, an HTTP error or a request that
 * could not be built.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
