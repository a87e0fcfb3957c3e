package com.valtarex.taf.plugin.tsd;

import static org.junit.Assert.assertEquals;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.taf.plugin.tsd.handlers.RetentionInitializationHandler;
import com.fasterxml.jackson.databind.JsonNode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The retention schedule set up at the plug-in's start.
 */
public class RetentionTest extends PlatformTestSupport {

	@Autowired
	private RetentionInitializationHandler initializer;

	@Test
	public void schedulesRetentionOnceAtStart() {
		initializer.onPluginInitialization(JsonUtil.createObjectNode());
		JsonNode jobs = rest.getForEntity("/scheduledjobs", JsonNode.class).getBody();
		assertEquals(1, jobs.size());
		JsonNode job = jobs.get(0);
		assertEquals("taf-plugin-tsd.retention", job.get("commandProgrammaticName").asText());
		assertEquals("{\"retentionTime\":45,\"timeUnit\":\"days\"}", job.get("parameterData").toString());
		assertEquals("0 30 1 * * ?", job.at("/schedule/cronExpression").asText());
		assertEquals(new DateTime(DateTimeZone.UTC).plusDays(1).withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTime()),
				job.at("/schedule/startTime").asText());
	}
}
