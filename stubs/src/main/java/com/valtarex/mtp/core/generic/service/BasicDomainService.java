/*
 * Stand-in for the platform's BasicDomainService (the platform is not served): only the methods the plug-in overrides.
 */
package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * The operations of a model's domain service.
 */
public interface BasicDomainService {

	JsonNode create(JsonNode body);

	Page<JsonNode> getPage(Pageable pageable, Filter filter);

	JsonNode getById(String id, Filter filter);

	JsonNode putUpdate(String id, JsonNode body);

	JsonNode patchUpdate(String id, JsonNode body);

	JsonNode executeAction(String id, String action, JsonNode body);

	void delete(String id);

	void deleteResourceProperty(String propertyName);

	void deleteAll();

	boolean exists(String id);

	boolean exists(Filter filter);

	void setResourceProperty(String propertyName, Object propertyValue);
}
