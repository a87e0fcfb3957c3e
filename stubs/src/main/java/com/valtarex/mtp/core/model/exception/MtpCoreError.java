/*
 * Stand-in for the platform's MtpCoreError (the platform is not served): only the codes the plug-in uses.
 */
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public enum MtpCoreError {
	HTTP_METHOD_NOT_ALLOWED(HttpStatus.METHOD_NOT_ALLOWED),
	SERVICE_ACTION_NOT_FOUND(HttpStatus.NOT_FOUND),
	DATABASE_UNABLE_TO_PARSE_ENTITY(HttpStatus.BAD_REQUEST);

	private final HttpStatus httpStatus;

	MtpCoreError(HttpStatus httpStatus) {
		this.httpStatus = httpStatus;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}
}
