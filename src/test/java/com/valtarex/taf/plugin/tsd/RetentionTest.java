/*
 * Checks the retention job the plug-in schedules at start, and the retention command run through
 * POST /jobs, which stores the job, runs it synchronously and answers it with its result. Stored
 * points are 4, 3 and 1 days old against a 2-day retention, so two of them are expected to go.
 * Registry Globals entries are expected to override the job's parameters only where they hold a
 * value.
 */
package com.valtarex.taf.plugin.tsd;

import static org.junit.Assert.assertEquals;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.tsd.handlers.RetentionInitializationHandler;
import com.fasterxml.jackson.databind.JsonNode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The retention schedule set up at the plug-in's start, and the retention command that purges datapoints.
 */
public class RetentionTest extends PlatformTestSupport {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	@Autowired
	private RetentionInitializationHandler initializer;

	@Autowired
	private DomainServiceFactory factory;

	@Test
	public void schedulesRetentionOnceAtStart() {
		// Runs the start handler again on top of the run at start-up; a single job afterwards
		// shows the schedule is not duplicated.
		initializer.onPluginInitialization(JsonUtil.createObjectNode());
		JsonNode jobs = rest.getForEntity("/scheduledjobs", JsonNode.class).getBody();
		assertEquals(1, jobs.size());
		JsonNode job = jobs.get(0);
		assertEquals("taf-plugin-tsd.retention", job.get("commandProgrammaticName").asText());
		// The 45 comes from the retention.time property given in PlatformTestSupport, and the cron
		// from the retention.cronExpression property.
		assertEquals("{\"retentionTime\":45,\"timeUnit\":\"days\"}", job.get("parameterData").toString());
		assertEquals("0 30 1 * * ?", job.at("/schedule/cronExpression").asText());
		// The first run is expected at the start of the next UTC day, written in ISO date-time
		// format.
		assertEquals(new DateTime(DateTimeZone.UTC).plusDays(1).withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTime()),
				job.at("/schedule/startTime").asText());
	}

	/**
	 * Stores datapoints of the metric 4, 3 and 1 days old, runs the retention command with the job's
	 * values and answers the job.
	 */
	private JsonNode storeAndRunRetention(String metric, String jobTimeUnit) {
		long now = System.currentTimeMillis();
		// With a 2-day retention the cutoff is now minus 2 days: the 4- and 3-day-old points fall
		// before it and the 1-day-old one stays.
		post("/tsddatapoints", "[" + datapoint(metric, now - 4 * DAY, 1, "a") + "," + datapoint(metric, now - 3 * DAY, 2, "a") + ","
				+ datapoint(metric, now - DAY, 3, "a") + "]");
		// The answer is the stored job after the command ran, with the command's output under
		// result.
		return post("/jobs", "{\"commandProgrammaticName\":\"taf-plugin-tsd.retention\",\"parameterData\":"
				+ "{\"retentionTime\":2,\"timeUnit\":\"" + jobTimeUnit + "\"}}").getBody();
	}

	@Test
	public void purgesDatapointsOlderThanTheRetention() {
		JsonNode job = storeAndRunRetention("purged", "days");
		// Expected removals are the two points older than two days.
		assertEquals(2, job.at("/result/itemsRemoved").asInt());
		assertEquals("{\"retentionTime\":2,\"timeUnit\":\"days\"}", job.get("parameterData").toString());
		JsonNode remaining = post("/tsddatapoints/query", "{\"start_absolute\":0,\"metrics\":[{\"name\":\"purged\"}]}").getBody();
		assertEquals(1, remaining.at("/queries/0/sample_size").asInt());
		// The survivor is the 1-day-old point with value 3; values/0/1 is the value of the first
		// pair.
		assertEquals(3, remaining.at("/queries/0/results/0/values/0/1").asInt());
	}

	@Test
	public void registryGlobalsWinWhereTheyHoldAValue() {
		// A unit entry with no entryValue and a time entry with null both hold no value, so the
		// job's 2 days apply and parameterData comes back as posted.
		String unitEntry = post("/registry", "{\"category\":\"Globals\",\"key\":\"tsd.retentionTimeUnit\"}").getBody().get("id")
				.asText();
		post("/registry", "{\"category\":\"Globals\",\"key\":\"tsd.retentionTime\",\"entryValue\":null}");
		JsonNode job = storeAndRunRetention("globals", "days");
		assertEquals(2, job.at("/result/itemsRemoved").asInt());
		assertEquals("{\"retentionTime\":2,\"timeUnit\":\"days\"}", job.get("parameterData").toString());

		// Now the unit entry holds DAYS in upper case while the job asks for hours. A 2-hour
		// cutoff would remove all three new points plus the earlier run's 1-day-old one, four in
		// all. Removing 2 and answering days shows that the registry unit won and was written to
		// the job's parameterData.
		factory.get("registry").patchUpdate(unitEntry, JsonUtil.createObjectNode().put("entryValue", "DAYS"));
		job = storeAndRunRetention("globals", "hours");
		assertEquals(2, job.at("/result/itemsRemoved").asInt());
		assertEquals("{\"retentionTime\":2,\"timeUnit\":\"days\"}", job.get("parameterData").toString());
	}
}
