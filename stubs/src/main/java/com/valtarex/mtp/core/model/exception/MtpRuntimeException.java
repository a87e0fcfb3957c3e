/*
 * Stand-in for the platform's MtpRuntimeException (the platform is not served).
 */
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

/**
 * An error answered with its HTTP status, error code and parameters.
 */
public class MtpRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus httpStatus;
	private final String errorCode;
	private final Object[] parameters;

	public MtpRuntimeException(Throwable cause, HttpStatus httpStatus, String errorCode, Object[] parameters) {
		super(errorCode, cause);
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
