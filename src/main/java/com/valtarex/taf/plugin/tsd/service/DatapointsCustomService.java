/*
 * Stores datapoint JSON documents in a MongoDB collection and answers a "query" action. For that
 * action it builds one MongoDB query string per requested metric from the name, the time window,
 * tag filters, a limit and a sort order. It then runs each query and shapes the matched documents
 * into a response tree. Each public entry point is timed with a Dropwizard Metrics timer named
 * from BASE plus the verb or action. The query path runs in a fixed order: parse, validate,
 * resolve the window, build every query, execute every query, then render. All other
 * BasicDomainService operations throw method-not-allowed.
 */
package com.valtarex.taf.plugin.tsd.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.BasicDomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.tsd.service.model.TsdConstants;
import com.valtarex.taf.plugin.tsd.service.model.TsdError;
import com.valtarex.taf.plugin.tsd.service.model.query.Metric;
import com.valtarex.taf.plugin.tsd.service.model.query.TsdQuery;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.mongodb.BasicDBObject;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Query;

public class DatapointsCustomService implements BasicDomainService {

	/**
	 * The specifically qualified template; every read and write here targets
	 * TsdConstants.COLLECTION.
	 */
	@Autowired
	@Qualifier("tsdMongoTemplate")
	private MongoTemplate mongoTemplate;

	/**
	 * Timers are looked up or created by name on each call, so repeated calls share a timer.
	 */
	@Autowired
	private MetricRegistry metrics;

	/**
	 * Prefix for timer names; MetricRegistry.name joins with dots, so create is timed under BASE +
	 * ".POST".
	 */
	private static final String BASE = "com.valtarex.mtp.plugin.rest.tsddatapoints";

	/**
	 * An array body is split into its elements and written as one batch of separate documents,
	 * while any other node is inserted as a single document. The input is returned unchanged.
	 */
	@Override
	public JsonNode create(JsonNode body) {
		Timer timer = metrics.timer(MetricRegistry.name(BASE, "POST"));
		Timer.Context context = timer.time();
		try {
			if (body.isArray()) {
				mongoTemplate.insert(IteratorUtils.toList(body.elements()), TsdConstants.COLLECTION);
			} else {
				mongoTemplate.insert(body, TsdConstants.COLLECTION);
			}
		} finally {
			context.stop();
		}
		return body;
	}

	private List<JsonNode> executeFindAll(Query query) {
		return mongoTemplate.find(query, JsonNode.class, TsdConstants.COLLECTION);
	}

	/**
	 * Only TsdConstants.ACTION_QUERY is handled. Any other name throws SERVICE_ACTION_NOT_FOUND
	 * with the action as its argument, but a timer named after that action is still created and
	 * stopped.
	 */
	public JsonNode executeAction(String action, JsonNode body) {
		Timer timer = metrics.timer(MetricRegistry.name(BASE, action));
		Timer.Context context = timer.time();
		try {
			if (TsdConstants.ACTION_QUERY.equals(action)) {
				return handleQueryAction(body);
			} else {
				throw new MtpRuntimeException(null, MtpCoreError.SERVICE_ACTION_NOT_FOUND.getHttpStatus(),
						MtpCoreError.SERVICE_ACTION_NOT_FOUND.toString(), new Object[] { action });
			}
		} finally {
			context.stop();
		}
	}

	/**
	 * The response is an object whose RESPONSE_ROOT array holds one entry per metric, in request
	 * order.
	 */
	private JsonNode handleQueryAction(JsonNode body) {
		final TsdQuery q = createTsdQuery(body);
		if (q.getMetrics().isEmpty()) {
			throw new MtpRuntimeException(null, TsdError.QUERY_INVALID_NO_METRIC.getHttpStatus(),
					TsdError.QUERY_INVALID_NO_METRIC.getProgrammaticErrorCode(), new Object[] {});
		}
		// The window is resolved once, before any query is built, so every metric uses the same
		// start and end, even though relative times depend on the clock.
		long start = getStartTime(q);
		long end = getEndTime(q);
		// All queries are built before any is executed. A blank metric name therefore throws
		// before the database is touched.
		q.getMetrics().forEach(m -> {
			m.setQuery(createMongoQuery(start, end, m));
		});

		// Queries run one after another, each a separate find.
		q.getMetrics().forEach(m -> {
			m.setResults(executeFindAll(m.getQuery()));
		});
		ArrayNode queriesResults = JsonUtil.createArrayNode();
		q.getMetrics().forEach(m -> {
			queriesResults.add(getMetricResult(m));
		});
		ObjectNode response = JsonUtil.createObjectNode();
		response.set(TsdConstants.RESPONSE_ROOT, queriesResults);
		return response;
	}

	/**
	 * Example: with start 1000, end 2000, name cpu and no tags, the filter is
	 * {name:"cpu",timestamp:{ $gte:1000, $lte: 2000 } }. Both bounds are inclusive.
	 * RESPONSE_FIELDS is the projection, the limit comes from the metric, and the sort key is
	 * TIMESTAMP with the direction taken from the metric's order.
	 */
	protected BasicQuery createMongoQuery(long start, long end, Metric m) {
		// The name is written as an escaped JSON string so it cannot alter the query
		String nameCondition = "name:" + TextNode.valueOf(getMetricName(m)).toString();
		String tagsCondition = getTagsCondition(m.getTags());
		String tsCondition = ",timestamp:{ $gte:" + start + ", $lte: " + end + " } ";
		String finalQuery = "{" + nameCondition + tsCondition + tagsCondition + "}";
		BasicQuery mongoQuery = new BasicQuery(finalQuery, TsdConstants.RESPONSE_FIELDS);
		mongoQuery.limit(m.getLimit());
		mongoQuery.setSortObject(new BasicDBObject(TsdConstants.TIMESTAMP, m.getOrder().getSort()));
		return mongoQuery;
	}

	/**
	 * Any failure converting the body into a TsdQuery is rethrown as
	 * DATABASE_UNABLE_TO_PARSE_ENTITY, keeping the original exception as the cause.
	 */
	protected TsdQuery createTsdQuery(JsonNode body) {
		TsdQuery q;
		try {
			q = JsonUtil.toValueType(body, TsdQuery.class);
		} catch (Exception e) {
			throw new MtpRuntimeException(e, MtpCoreError.DATABASE_UNABLE_TO_PARSE_ENTITY.getHttpStatus(),
					MtpCoreError.DATABASE_UNABLE_TO_PARSE_ENTITY.toString(), new Object[] {});
		}
		return q;
	}

	/**
	 * @return
	 * 
	 *         <pre>
	 * 
	 *         "sample_size": $number_of_data_points,
	 *         "results": [
	 *         {
	 *         "name": "abc.123",
	 *         "values": [
	 *         [$timestamp, $value],
	 *         ]
	 *         }
	 *         ]
	 *         </pre>
	 * 
	 */
	protected ObjectNode getMetricResult(Metric m) {
		// Each result document becomes a [timestamp, value] pair. A missing field comes back null
		// from get, and Jackson's ArrayNode stores that as a JSON null.
		ArrayNode valuesArray = JsonUtil.createArrayNode();
		m.getResults().forEach(n -> {
			valuesArray.addArray().add(n.get(TsdConstants.TIMESTAMP)).add(n.get(TsdConstants.METRIC_VALUE));
		});
		ObjectNode resultValues = JsonUtil.createObjectNode();
		resultValues.set(TsdConstants.METRIC_NAME, TextNode.valueOf(m.getName()));
		resultValues.set(TsdConstants.RESPONSE_VALUES, valuesArray);
		ArrayNode resultArray = JsonUtil.createArrayNode();
		// The results array always holds exactly one entry, named after the metric.
		resultArray.add(resultValues);
		ObjectNode metricResult = JsonUtil.createObjectNode();
		// sample_size is the number of documents returned, so it never exceeds a positive limit.
		metricResult.set(TsdConstants.RESPONSE_SAMPLE_SIZE, LongNode.valueOf(m.getResults().size()));
		metricResult.set(TsdConstants.RESPONSE_RESULTS, resultArray);
		return metricResult;
	}

	/**
	 * A null or empty tags object yields "", which adds no tag clause. Example:
	 * {"host":["a","b"],"dc":["x"]} yields , $and: [ {"tags.host":  {$in:["a","b"]}},{"tags.dc":
	 * {$in:["x"]}}]. The leading comma is there because the clause is appended after the timestamp
	 * condition.
	 */
	protected String getTagsCondition(ObjectNode tags) {
		if (tags == null || tags.size() == 0) {
			return "";
		}
		StringBuilder tagsConditionBuilder = new StringBuilder(", $and: [ ");
		List<String> tagConditions = new LinkedList<>();
		tags.fields().forEachRemaining(tag -> {
			tagConditions.add(createOrTagString(tag));
		});

		// The separator is empty before the first entry and a comma after it, so no trailing comma
		// is produced.
		String comma = "";
		for (String string : tagConditions) {
			tagsConditionBuilder.append(comma);
			tagsConditionBuilder.append(string);
			comma = ",";
		}
		tagsConditionBuilder.append("]");
		return tagsConditionBuilder.toString();
	}

	/**
	 * The tag value's JSON text is inserted as the $in operand, and MongoDB requires that operand
	 * to be an array.
	 */
	protected String createOrTagString(Map.Entry<String, JsonNode> tag) {
		// The field name is written as an escaped JSON string so it cannot alter the query
		return "{" + TextNode.valueOf("tags." + tag.getKey()).toString() + ":  {$in:" + tag.getValue() + "}}";
	}

	/**
	 * Null, empty and whitespace-only names are all rejected with QUERY_INVALID_NO_METRIC_NAME.
	 */
	protected String getMetricName(Metric m) {
		String metric = m.getName();
		if (StringUtils.isBlank(metric)) {
			throw new MtpRuntimeException(null, TsdError.QUERY_INVALID_NO_METRIC_NAME.getHttpStatus(),
					TsdError.QUERY_INVALID_NO_METRIC_NAME.getProgrammaticErrorCode(), new Object[] {});
		}
		return metric;
	}

	/**
	 * An absolute start wins over a relative one. A relative start is now minus value times the
	 * unit's offset; for example, value 5 with an offset of 60000 gives now minus 300000. If
	 * neither is given, QUERY_INVALID_START_TIME is thrown.
	 */
	protected long getStartTime(final TsdQuery q) {
		Long start = null;
		if (q.getStartAbsolute() != null) {
			start = q.getStartAbsolute();
		} else if (q.getStartRelative() != null) {
			start = new Date().getTime() - (q.getStartRelative().getValue() * q.getStartRelative().getUnit().getOffset());
		}
		if (start == null) {
			throw new MtpRuntimeException(null, TsdError.QUERY_INVALID_START_TIME.getHttpStatus(),
					TsdError.QUERY_INVALID_START_TIME.getProgrammaticErrorCode(), new Object[] {});
		}
		return start;
	}

	/**
	 * Unlike the start time, the end time is optional and defaults to the current time. The
	 * precedence and arithmetic match getStartTime, but the clock is read again.
	 */
	protected long getEndTime(final TsdQuery q) {
		Long end = new Date().getTime();
		if (q.getEndAbsolute() != null) {
			end = q.getEndAbsolute();
		} else if (q.getEndRelative() != null) {
			end = new Date().getTime() - (q.getEndRelative().getValue() * q.getEndRelative().getUnit().getOffset());
		}
		return end;
	}

	/**
	 * Paging is not supported, and neither are reads by id.
	 */
	@Override
	public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public JsonNode getById(String id, Filter filter) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * Updates of stored datapoints are rejected, whether by put or by patch.
	 */
	@Override
	public JsonNode putUpdate(String id, JsonNode body) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public JsonNode patchUpdate(String id, JsonNode body) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * The item-level overload always throws; only the collection-level executeAction handles
	 * queries.
	 */
	@Override
	public JsonNode executeAction(String id, String action, JsonNode body) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	/**
	 * Deletion of any kind is rejected, as are existence checks and resource property changes
	 * below.
	 */
	@Override
	public void delete(String id) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public void deleteResourceProperty(String propertyName) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public void deleteAll() {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public boolean exists(String id) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public boolean exists(Filter filter) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}

	@Override
	public void setResourceProperty(String propertyName, Object propertyValue) {
		throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
				MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString(), new Object[] {});
	}
}
