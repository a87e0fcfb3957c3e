/*
 * Exposes a REST controller for time series datapoints that hands all real work to the injected
 * service. A POST to the collection stores the request body. A POST of a named action to the
 * collection returns whatever JSON the service produces. Every other verb, and actions on single
 * items, throws an MtpRuntimeException carrying the method-not-allowed status.
 */
package com.valtarex.taf.plugin.tsd.service;

import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;

public class DatapointsCustomController implements BasicController{

	/**
	 * Only collection POST and collection actions use this; no other state is kept.
	 */
	@Autowired
	private DatapointsCustomService service;

	/**
	 * The model argument is ignored. The created body returned by the service is discarded, so the
	 * client gets 201 with an empty body and no Location header.
	 */
	@Override
	public ResponseEntity<ResourceSupport> postCollectionResource(String model, JsonNode body) throws HttpRequestMethodNotSupportedException {
		service.create(body);
		// The cast is needed because the helper returns a wildcard ResponseEntity type.
		return (ResponseEntity<ResourceSupport>) toResponseEntity(HttpStatus.CREATED, new HttpHeaders(), null);
	}

	/**
	 * Wraps the service's JsonNode in a RawResource and answers 200. Unknown actions and invalid
	 * queries surface as exceptions thrown by the service, so no response is built here.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> postCollectionAction(String model, String action, JsonNode body) throws HttpRequestMethodNotSupportedException {
		// Assuming that there is always a result.
		JsonNode responseObj = service.executeAction(action, body);
		return toResponseEntity(HttpStatus.OK, new HttpHeaders(), new RawResource(responseObj));
	}

	/**
	 * Uses the raw ResponseEntity constructor so that any ResourceSupport subtype, or a null body,
	 * fits the wildcard return type.
	 */
	private ResponseEntity<? extends ResourceSupport> toResponseEntity(HttpStatus status, HttpHeaders httpHeaders, ResourceSupport resource) {
		return new ResponseEntity(resource, httpHeaders, status);
	}

	/**
	 * Listing is not supported; this always throws with the HTTP_METHOD_NOT_ALLOWED status.
	 */
	@Override
	public Resources<?> getCollection(String model, Pageable page, Filter filter, String expand) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * Datapoints cannot be fetched by id; this throws like every other unsupported verb.
	 */
	@Override
	public ResponseEntity<ResourceSupport> getItemResource(String model, String id, Filter filter) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * Only collection-level actions exist; actions on a single item are rejected.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> postResourceAction(String model, String id, String action, JsonNode body) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * Replace, patch, delete and head on single items all throw the same method-not-allowed error.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> putItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public ResponseEntity<? extends ResourceSupport> patchItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public ResponseEntity<?> deleteItemResource(String model, String id) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public ResponseEntity<?> headItemResource(String model, String id) throws HttpRequestMethodNotSupportedException {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

}
