/*
 * Runs the plug-in in a context of its own with the database override on, pointed at a tsd
 * database on the same server as the platform's. It checks where one stored datapoint and the
 * retention job end up, and that queries read the override database.
 */
package com.valtarex.taf.plugin.tsd;

import static org.junit.Assert.assertEquals;

import com.mongodb.MongoClient;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * With the override enabled, datapoints live in their own database; the platform's stay in its own.
 */
@TestPropertySource(properties = { "taf.plugin.tsd.db.override.enabled=true",
		"taf.plugin.tsd.db.uri=mongodb://127.0.0.1:${platform.mongodb.port}/tsd" })
public class OverrideDatabaseTest extends PlatformTestSupport {

	@Autowired
	private MongoClient mongo;

	@Test
	public void storesAndQueriesInTheOverrideDatabase() {
		post("/tsddatapoints", "{\"name\":\"disk\",\"timestamp\":1000,\"value\":7}");
		// The datapoint lands in tsd.datapoints of the tsd database and not of mtp, while the
		// retention job scheduled at start stays in mtp's scheduledjobs.
		assertEquals(1, mongo.getDatabase("tsd").getCollection("tsd.datapoints").count());
		assertEquals(0, mongo.getDatabase("mtp").getCollection("tsd.datapoints").count());
		assertEquals(1, mongo.getDatabase("mtp").getCollection("scheduledjobs").count());
		assertEquals("[[1000,7]]", post("/tsddatapoints/query", "{\"start_absolute\":0,\"metrics\":[{\"name\":\"disk\"}]}")
				.getBody().at("/queries/0/results/0/values").toString());
	}
}
