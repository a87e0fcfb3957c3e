/*
 * Part of the stand-in platform (stubs/): the platform's domain service over one MongoDB collection.
 */
package com.valtarex.mtp.platform;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * Documents are kept with a generated string id under "id"; MongoDB's own _id is never answered.
 */
public class MongoDomainService implements DomainService {

	private static final String ID_PROPERTY = "id";
	private static final DBObject WITHOUT_MONGO_ID = new BasicDBObject("_id", 0);

	private final DBCollection collection;

	public MongoDomainService(DBCollection collection) {
		this.collection = collection;
	}

	/**
	 * Runs the filter's JSON query (all documents without one) for the page; the total counts every match.
	 */
	@Override
	public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
		DBObject query = filter.getQuery() == null ? new BasicDBObject() : BasicDBObject.parse(filter.getQuery());
		List<JsonNode> content = new ArrayList<>();
		collection.find(query, WITHOUT_MONGO_ID).skip(pageable.getOffset()).limit(pageable.getPageSize())
				.forEach(document -> content.add(JsonNodeConverters.ToJsonNode.INSTANCE.convert(document)));
		return new PageImpl<>(content, pageable, collection.count(query));
	}

	@Override
	public JsonNode create(JsonNode body) {
		ObjectNode document = body.deepCopy();
		document.put(ID_PROPERTY, UUID.randomUUID().toString());
		collection.insert(JsonNodeConverters.ToDbObject.INSTANCE.convert(document));
		return document;
	}

	/**
	 * Sets the body's top-level fields on the document with the id and returns the updated document.
	 */
	@Override
	public JsonNode patchUpdate(String id, JsonNode body) {
		DBObject update = new BasicDBObject("$set", JsonNodeConverters.ToDbObject.INSTANCE.convert(body));
		DBObject updated = collection.findAndModify(new BasicDBObject(ID_PROPERTY, id), WITHOUT_MONGO_ID, null, false,
				update, true, false);
		return updated == null ? null : JsonNodeConverters.ToJsonNode.INSTANCE.convert(updated);
	}

	@Override
	public String getIdProperty() {
		return ID_PROPERTY;
	}
}
