/*
 * Drives the datapoint endpoints over HTTP with the shared post helper. It stores single and array
 * bodies, then checks query answers for time ranges, tag filters, order and limit. It also checks
 * the error codes of malformed queries and the refusal of an item GET. Timestamps are offsets of
 * one captured now, so the expected values are recomputed from that same now.
 */
package com.valtarex.taf.plugin.tsd;

import static org.junit.Assert.assertEquals;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Storing and querying datapoints over the platform's REST.
 */
public class DatapointsTest extends PlatformTestSupport {

	/**
	 * One minute in milliseconds; timestamps below are offsets from now in these units.
	 */
	private static final long MINUTE = 60000L;

	@Autowired
	private MetricRegistry metrics;

	@Test
	public void storesThenQueriesDatapoints() {
		// Taken once so that stored timestamps and expected ones match exactly.
		long now = System.currentTimeMillis();
		assertEquals(HttpStatus.CREATED, post("/tsddatapoints", datapoint("cpu", now - 50 * MINUTE, 1, "a")).getStatusCode());
		// Besides the host-a cpu points the first query should find, this array holds a host-b
		// point, one a minute old that falls after that query's end, one two hours old before its
		// start, and one mem point.
		String array = "[" + datapoint("cpu", now - 40 * MINUTE, 2, "b") + "," + datapoint("cpu", now - 30 * MINUTE, 3, "a") + ","
				+ datapoint("cpu", now - 20 * MINUTE, 4, "a") + "," + datapoint("cpu", now - MINUTE, 5, "a") + ","
				+ datapoint("cpu", now - 120 * MINUTE, 6, "a") + "," + datapoint("mem", now - 10 * MINUTE, 70, "a") + "]";
		assertEquals(HttpStatus.CREATED, post("/tsddatapoints", array).getStatusCode());
		// Both stores, the single object and the array, count on this timer, so it reads 2; this
		// is checked before any query is sent.
		assertEquals(2, metrics.timer("com.valtarex.mtp.plugin.rest.tsddatapoints.POST").getCount());

		// The range runs from now-60 to now-2 minutes, since end_relative is 120000 ms. Host-a cpu
		// points inside it are at -50, -30 and -20 minutes; desc orders their values 4, 3, 1 and
		// limit 2 keeps 4 and 3.
		ResponseEntity<JsonNode> answer = post("/tsddatapoints/query", "{\"start_absolute\":" + (now - 60 * MINUTE)
				+ ",\"end_relative\":{\"value\":120000,\"unit\":\"milliseconds\"},\"metrics\":["
				+ "{\"name\":\"cpu\",\"tags\":{\"host\":[\"a\"]},\"order\":\"desc\",\"limit\":2},{\"name\":\"mem\"}]}");
		assertEquals(HttpStatus.OK, answer.getStatusCode());
		// sample_size is expected as 2, the count returned after the limit, not the 3 matches.
		// Each metric gets its own entry in queries, in request order.
		assertEquals(String.format("{\"queries\":[{\"sample_size\":2,\"results\":[{\"name\":\"cpu\",\"values\":[[%d,4],[%d,3]]}]},"
				+ "{\"sample_size\":1,\"results\":[{\"name\":\"mem\",\"values\":[[%d,70]]}]}]}", now - 20 * MINUTE,
				now - 30 * MINUTE, now - 10 * MINUTE), answer.getBody().toString());

		// A start one hour back and an end at -25 minutes leave the -50 and -30 points; with no
		// order given they come ascending.
		answer = post("/tsddatapoints/query", "{\"start_relative\":{\"value\":1,\"unit\":\"hours\"},\"end_absolute\":"
				+ (now - 25 * MINUTE) + ",\"metrics\":[{\"name\":\"cpu\",\"tags\":{\"host\":[\"a\"]}}]}");
		assertEquals(String.format("[[%d,1],[%d,3]]", now - 50 * MINUTE, now - 30 * MINUTE),
				answer.getBody().at("/queries/0/results/0/values").toString());

		// An empty tags object restricts nothing, so the single mem point is still found.
		answer = post("/tsddatapoints/query",
				"{\"start_absolute\":" + (now - 60 * MINUTE) + ",\"metrics\":[{\"name\":\"mem\",\"tags\":{}}]}");
		assertEquals(1, answer.getBody().at("/queries/0/sample_size").asInt());
	}

	/**
	 * The body parses even on a 4xx answer because TestRestTemplate does not throw on error
	 * statuses; only its code field is compared.
	 */
	private void assertError(String action, String query, HttpStatus status, String code) {
		ResponseEntity<JsonNode> answer = post("/tsddatapoints/" + action, query);
		assertEquals(status, answer.getStatusCode());
		assertEquals(code, answer.getBody().get("code").asText());
	}

	@Test
	public void answersQueryErrors() {
		// Each case breaks one field: no metrics, then no start time, then a blank name, where a
		// name of a single space counts as missing.
		assertError("query", "{\"start_absolute\":0}", HttpStatus.BAD_REQUEST, "taf-plugin-tsd.error.invalid.nometric");
		assertError("query", "{\"metrics\":[{\"name\":\"cpu\"}]}", HttpStatus.BAD_REQUEST, "taf-plugin-tsd.error.invalid.starttime");
		assertError("query", "{\"start_absolute\":0,\"metrics\":[{\"name\":\" \"}]}", HttpStatus.BAD_REQUEST,
				"taf-plugin-tsd.error.invalid.nometricname");
		// Unit values are case-sensitive: Days fails to bind while days is accepted elsewhere, and
		// an unknown order fails the same way.
		assertError("query", "{\"start_relative\":{\"value\":1,\"unit\":\"Days\"},\"metrics\":[{\"name\":\"cpu\"}]}",
				HttpStatus.BAD_REQUEST, "DATABASE_UNABLE_TO_PARSE_ENTITY");
		assertError("query", "{\"start_absolute\":0,\"metrics\":[{\"name\":\"cpu\",\"order\":\"up\"}]}", HttpStatus.BAD_REQUEST,
				"DATABASE_UNABLE_TO_PARSE_ENTITY");
		// Any action other than query is unknown to the datapoint model.
		assertError("aggregate", "{}", HttpStatus.NOT_FOUND, "SERVICE_ACTION_NOT_FOUND");
	}

	@Test
	public void refusesOtherMethods() {
		// The datapoint model offers no GET of one item; the error body still carries a code.
		ResponseEntity<JsonNode> answer = rest.getForEntity("/tsddatapoints/some-id", JsonNode.class);
		assertEquals(HttpStatus.METHOD_NOT_ALLOWED, answer.getStatusCode());
		assertEquals("HTTP_METHOD_NOT_ALLOWED", answer.getBody().get("code").asText());
	}
}
