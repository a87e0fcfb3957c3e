package com.valtarex.taf.plugin.tsd.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.tsd.service.model.TsdConstants;
import com.valtarex.taf.plugin.tsd.service.model.query.TimeUnit;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.WriteResult;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * 
 * This class handles the processing of the retention command and purges old
 * data according to the configured retention policy.
 *
 */
public class RetentionCommandHandler implements OnExecuteCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(RetentionCommandHandler.class);

	public static final String REGISTRY_SERVICE = "registry";
	public static final String REGISTRY_CATEGORY = "category";
	public static final String REGISTRY_KEY = "key";
	public static final String REGISTRY_ENTRY_VALUE = "entryValue";
	public static final String REGISTRY_GLOBALS_CATEGORY = "Globals";
	public static final String JOB_SERVICE = "jobs";
	public static final String REG_RETENTION_TIME_UNIT = "tsd.retentionTimeUnit";
	public static final String REG_RETENTION_TIME = "tsd.retentionTime";

	@Autowired
	private DomainServiceFactory factory;

	@Autowired
	@Qualifier("tsdMongoTemplate")
	private MongoTemplate mongoTemplate;

	/**
	 * Purges datapoints older than the retention window and returns an object holding
	 * itemsRemoved. Registry Globals values take precedence over the job's parameterData.
	 */
	@Override
	public ObjectNode onExecuteCommand(JsonNode job) {

		LOGGER.debug("Executing retention policy cleanup {}", job);

		// we need to prioritize registry value of retention time and retention time units over the job config
		long retentionTime = getGlobalSetting(factory, REG_RETENTION_TIME)
				.orElse(job.get(TsdConstants.PARAMETER_DATA).get(TsdConstants.RETENTION_TIME)).asLong();
		LOGGER.debug("Got retention time {}", retentionTime);

		// This uses the same precedence as the retention time. The unit is lower-cased before
		// TimeUnit.fromValue, so registry or job values in any case resolve alike.
		String unit = getGlobalSetting(factory, REG_RETENTION_TIME_UNIT)
				.orElse(job.get(TsdConstants.PARAMETER_DATA).get(TsdConstants.TIME_UNIT)).asText().toLowerCase();
		LOGGER.debug("Got retention time unit {}", unit);

		TimeUnit timeUnit = TimeUnit.fromValue(unit);

		// The product is subtracted from milliseconds, so getOffset must give milliseconds per
		// unit. For example, 30 units of 86,400,000 gives a cutoff of now minus 2,592,000,000.
		long oldestRetention = System.currentTimeMillis() - retentionTime * timeUnit.getOffset();

		// The effective values are written back to the job before the purge, so the job reflects
		// registry overrides even if the remove later fails.
		updateJobParameters(factory, job, retentionTime, unit);

		// The comparison is strict, so a datapoint stamped exactly at the cutoff is kept.
		// Timestamps must be stored as epoch-millisecond numbers to match.
		Query query = new Query(Criteria.where(TsdConstants.TIMESTAMP).lt(oldestRetention));
		WriteResult result = mongoTemplate.remove(query, TsdConstants.COLLECTION);

		ObjectNode jobResult = JsonNodeFactory.instance.objectNode();
		// getN is the count of removed documents, reported under the key
		// TSDRetentionResultProperties.ITEMS_REMOVED names.
		jobResult.set(TsdConstants.ITEMS_REMOVED, new IntNode(result.getN()));

		LOGGER.debug("Retention policy executed with result {}", jobResult);

		return jobResult;

	}

	/*
	 * Updates the configured scheduled job for retention with the retention
	 * time and retention time units in effect.
	 */
	private void updateJobParameters(DomainServiceFactory factory, JsonNode job, long retentionTime, String unit) {
		LOGGER.debug("Starting update retention time");

		ObjectNode param = JsonNodeFactory.instance.objectNode();
		param.put(TsdConstants.RETENTION_TIME, retentionTime);
		param.put(TsdConstants.TIME_UNIT, unit);
		ObjectNode newJob = JsonNodeFactory.instance.objectNode();
		newJob.set(TsdConstants.PARAMETER_DATA, param);

		DomainService jobService = factory.get(JOB_SERVICE);
		jobService.patchUpdate(job.path(jobService.getIdProperty()).asText(), newJob);

		LOGGER.debug("job param updated with retention time {} and units {}", retentionTime, unit);
	}

	/**
	 * Returns the entryValue of the registry entry with category Globals and the given key. It is
	 * empty when there is no registry service, no match or no non-null entryValue. Only one entry
	 * is fetched, so with duplicate keys whichever the service returns first wins.
	 */
	public static Optional<JsonNode> getGlobalSetting(DomainServiceFactory factory, String key) {

		DomainService regService = factory.get(REGISTRY_SERVICE);
		if (regService != null) {
			Criteria query = Criteria.where(REGISTRY_CATEGORY).is(REGISTRY_GLOBALS_CATEGORY).and(REGISTRY_KEY).is(key);

			Filter filter = new Filter();
			filter.setQuery(query.getCriteriaObject().toString());
			LOGGER.debug("executing registry query with filter {}", filter.toString());
			Page<JsonNode> settings = regService.getPage(new PageRequest(0, 1), filter);
			if (settings != null && settings.hasContent()) {
				// A match without entryValue, or with a null one, gives an empty Optional, so the job
				// value is used.
				JsonNode value = settings.iterator().next().get(REGISTRY_ENTRY_VALUE);
				LOGGER.debug("got gobal setting {} value {}", key, value);
				return Optional.ofNullable(value).filter(v -> !v.isNull());
			}
		}
		LOGGER.debug("cannot fing gobal setting {}", key);
		return Optional.empty();
	}

}
