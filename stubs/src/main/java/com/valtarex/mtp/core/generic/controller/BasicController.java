/*
 * Stand-in for the platform's BasicController (the platform is not served): only the methods the plug-in overrides.
 */
package com.valtarex.mtp.core.generic.controller;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;

/**
 * The REST operations the platform routes to a model's controller bean.
 */
public interface BasicController {

	ResponseEntity<ResourceSupport> postCollectionResource(String model, JsonNode body) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<? extends ResourceSupport> postCollectionAction(String model, String action, JsonNode body) throws HttpRequestMethodNotSupportedException;

	Resources<?> getCollection(String model, Pageable page, Filter filter, String expand) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<ResourceSupport> getItemResource(String model, String id, Filter filter) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<? extends ResourceSupport> postResourceAction(String model, String id, String action, JsonNode body) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<? extends ResourceSupport> putItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<? extends ResourceSupport> patchItemResource(String model, String id, JsonNode body) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<?> deleteItemResource(String model, String id) throws HttpRequestMethodNotSupportedException;

	ResponseEntity<?> headItemResource(String model, String id) throws HttpRequestMethodNotSupportedException;
}
