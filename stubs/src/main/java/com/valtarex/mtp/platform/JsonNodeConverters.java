/*
 * Part of the stand-in platform (stubs/).
 */
package com.valtarex.mtp.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

/**
 * Writes JsonNode documents to MongoDB and reads them back as plain JSON, numbers keeping their values.
 */
public final class JsonNodeConverters {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonNodeConverters() {
	}

	@WritingConverter
	public enum ToDbObject implements Converter<JsonNode, DBObject> {
		INSTANCE;

		@Override
		public DBObject convert(JsonNode source) {
			return BasicDBObject.parse(source.toString());
		}
	}

	@ReadingConverter
	public enum ToJsonNode implements Converter<DBObject, JsonNode> {
		INSTANCE;

		@Override
		public JsonNode convert(DBObject source) {
			return MAPPER.valueToTree(source);
		}
	}
}
