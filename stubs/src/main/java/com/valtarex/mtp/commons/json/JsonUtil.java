/*
 * Stand-in for the platform's JsonUtil (the platform is not served).
 */
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * JSON helpers on one shared ObjectMapper.
 */
public final class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil() {
	}

	public static ObjectNode createObjectNode() {
		return MAPPER.createObjectNode();
	}

	public static ArrayNode createArrayNode() {
		return MAPPER.createArrayNode();
	}

	/**
	 * Binds the node to the type; a node that does not fit throws IllegalArgumentException.
	 */
	public static <T> T toValueType(JsonNode node, Class<T> type) {
		return MAPPER.convertValue(node, type);
	}
}
