/*
 * On plugin initialization, makes sure a scheduled job exists for the TSD retention command. Under
 * a cluster-wide lock it asks the scheduled-jobs service for jobs whose commandProgrammaticName is
 * taf-plugin-tsd.retention. If there are none, it loads a job template from the classpath, applies
 * any configured retention time and cron expression, sets the start time to the next UTC midnight
 * and creates the job. The plugin node is returned unchanged whether the lock fails, a job already
 * exists, or creation succeeds or fails with an IOException or MtpRuntimeException.
 */
package com.valtarex.taf.plugin.tsd.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.tsd.service.model.TsdConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.github.fge.jackson.JsonLoader;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * 
 * This class verifies the existence of an initial data retention policy and
 * configures the recurring scheduler job for cleaning up data that has expired.
 *
 */
public class RetentionInitializationHandler implements OnPluginInitialization {

	/**
	 * Zero, the default, keeps the template's retention time; only values above zero are written
	 * into the job.
	 */
	@Value("${taf-plugin-tsd.retention.time:0}")
	private int retentionTime;

	/**
	 * Blank, the default, keeps the template's cron expression.
	 */
	@Value("${taf-plugin-tsd.retention.cronExpression:}")
	private String cronExpression;

	@Autowired
	private DomainServiceFactory domainServiceFactory;

	@Autowired
	private DistributedLockService lockService;

	private static final Logger LOGGER = LoggerFactory.getLogger(RetentionInitializationHandler.class);
	private static final String SCHEDULED_JOB_REL_FILE_PATH = "initialization/retention-policy-scheduled-job.json";
	private static final String TSD_INIT_LOCK = "tsd-init-key";
	private static final String COMMAND_RETENTION_FILTER = "{\"commandProgrammaticName\":\"taf-plugin-tsd.retention\"}";

	@Override
	public JsonNode onPluginInitialization(JsonNode plugin) {

		// Waits at most 10 ms, and a node that fails to get the lock skips the check. Holding the
		// lock across both the query and the create means only one node at a time can see zero
		// jobs and create one.
		if (!lockService.tryLock(TSD_INIT_LOCK, 10, TimeUnit.MILLISECONDS)) {
			LOGGER.warn("Attempt to acquire lock for scheduler service failed.  "
					+ "Another node may be checking the service to see if a retention policy exists.");
			return plugin;
		}

		try {
			DomainService scheduledJobsService = domainServiceFactory.get(TsdConstants.SCHEDULED_JOBS_SERVICE);

			Filter queryFilter = new Filter();
			queryFilter.setQuery(COMMAND_RETENTION_FILTER);

			// A page of two is enough, because only the total count is checked and any count above
			// zero means the job exists.
			Page<JsonNode> page = scheduledJobsService.getPage(new PageRequest(0, 2), queryFilter);
			if (page.getTotalElements() > 0) {
				LOGGER.info("TSD Scheduled Job for Retention Policy is already created.  Skipping...");
				return plugin;
			}

			LOGGER.info("No existing scheduled jobs for retention policy exist.  Creating a new default policy...");

			ObjectNode scheduledJob = buildScheduledJob();

			// For example, any time of day in UTC gives 00:00:00.000 UTC of the following day, so
			// the first run starts at the next midnight.
			DateTime date = new DateTime(DateTimeZone.UTC).plusDays(1).withTimeAtStartOfDay();
			DateTimeFormatter format = ISODateTimeFormat.dateTime();
			String startDate = date.toString(format);

			// with() returns the existing schedule object, or adds an empty one if there is none,
			// so startTime is set in place on the job.
			scheduledJob.with(TsdConstants.SCHEDULE).set(TsdConstants.START_TIME, new TextNode(startDate));

			scheduledJobsService.create(scheduledJob);

		} catch (IOException | MtpRuntimeException e) {
			// Failures are logged and swallowed so initialization continues; with no job created,
			// the next initialization finds none and tries again.
			LOGGER.error("Attempt to create retention policy scheduled Job failed.", e);
		} finally {
			// Runs on every path after the lock is acquired, including the early return when a job
			// already exists.
			lockService.unlock(TSD_INIT_LOCK);
		}

		return plugin;
	}

	/*
	 * Load the scheduler job configuration from the classpath.  Only override the
	 * retentionTime and cronExpression values if they were explicitly configured. 
	 */
	private ObjectNode buildScheduledJob() throws IOException {
		// Resolved through the class loader, so the path is relative to the classpath root.
		URL defaultTemplate = this.getClass().getClassLoader().getResource(SCHEDULED_JOB_REL_FILE_PATH);
		// The template's top level must be a JSON object, as must parameterData and schedule when
		// they are overridden below.
		ObjectNode scheduledJob = (ObjectNode) JsonLoader.fromURL(defaultTemplate);
		if (retentionTime > 0) {
			((ObjectNode) scheduledJob.get(TsdConstants.PARAMETER_DATA)).put(TsdConstants.RETENTION_TIME, retentionTime);
		}

		if (StringUtils.isNotBlank(cronExpression)) {
			((ObjectNode) scheduledJob.get(TsdConstants.SCHEDULE)).put("cronExpression", cronExpression);
		}

		return scheduledJob;
	}
}
