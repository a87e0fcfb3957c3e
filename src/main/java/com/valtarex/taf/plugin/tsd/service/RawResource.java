package com.valtarex.taf.plugin.tsd.service;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.hateoas.ResourceSupport;

/**
 * A resource that carries a JSON answer as it is; it is written to the response as that JSON.
 */
public class RawResource extends ResourceSupport {

	private final JsonNode content;

	public RawResource(JsonNode content) {
		this.content = content;
	}

	@JsonValue
	public JsonNode getContent() {
		return content;
	}
}
