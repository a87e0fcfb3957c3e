/*
 * Base of the plug-in's integration tests: boots the application on a random port with retention
 * time 45 and a nightly cron, and gives subclasses a JSON POST helper and a datapoint builder.
 * Spring caches the context across subclasses with the same configuration, so data stored by one
 * test class stays visible to the others.
 */
package com.valtarex.taf.plugin.tsd;

import com.valtarex.mtp.platform.PlatformApplication;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the plug-in in the stand-in platform on a free port, with the retention settings set, and
 * posts JSON to it.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = PlatformApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"taf-plugin-tsd.retention.time=45", "taf-plugin-tsd.retention.cronExpression=0 30 1 * * ?" })
public abstract class PlatformTestSupport {

	@Autowired
	protected TestRestTemplate rest;

	// Builds one datapoint object with a host tag; name and host go in unescaped, so they must not
	// contain quotes.
	protected static String datapoint(String name, long timestamp, int value, String host) {
		return String.format("{\"name\":\"%s\",\"timestamp\":%d,\"value\":%d,\"tags\":{\"host\":\"%s\"}}", name, timestamp,
				value, host);
	}

	// Sends the string as an application/json body and reads any answer, success or error, as a
	// JsonNode.
	protected ResponseEntity<JsonNode> post(String path, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.postForEntity(path, new HttpEntity<>(json, headers), JsonNode.class);
	}
}
