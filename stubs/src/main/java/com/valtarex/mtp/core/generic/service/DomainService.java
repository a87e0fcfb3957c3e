/*
 * Stand-in for the platform's DomainService (the platform is not served): only the methods the plug-in calls.
 */
package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * A platform service over one collection of documents.
 */
public interface DomainService {

	Page<JsonNode> getPage(Pageable pageable, Filter filter);

	JsonNode create(JsonNode body);

	JsonNode patchUpdate(String id, JsonNode body);

	String getIdProperty();
}
