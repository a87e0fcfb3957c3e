/*
 * Lists the query validation errors, pairing each with a message key and the HTTP status to
 * report; all three report 400 Bad Request.
 */
package com.valtarex.taf.plugin.tsd.service.model;

import org.springframework.http.HttpStatus;

public enum TsdError {
    /**
     * Each code string equals a key in MessageUtil, so an error can be matched to its cached
     * message.
     */
    QUERY_INVALID_START_TIME("taf-plugin-tsd.error.invalid.starttime", HttpStatus.BAD_REQUEST),
    QUERY_INVALID_NO_METRIC("taf-plugin-tsd.error.invalid.nometric", HttpStatus.BAD_REQUEST),
    QUERY_INVALID_NO_METRIC_NAME("taf-plugin-tsd.error.invalid.nometricname", HttpStatus.BAD_REQUEST);

    private String programmaticErrorCode;
    private HttpStatus httpStatus;

    TsdError(String programmaticErrorCode, HttpStatus httpStatus) {
        this.programmaticErrorCode = programmaticErrorCode;
        this.httpStatus = httpStatus;
    }

    public String getProgrammaticErrorCode() {
        return programmaticErrorCode;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
