/*
 * Holds shared string keys for the time-series plugin: JSON field names used in queries and
 * responses, a data point collection name, a field selection, and names for a retention command's
 * schedule and parameters. Nothing is computed, and the class is never instantiated.
 */
package com.valtarex.taf.plugin.tsd.service.model;

/**
 * This class holds String constants that are used in the Tsd Plugin
 */
public class TsdConstants {

    // Tsd constants
    public static final String METRIC_NAME = "name";
    public static final String TAGS = "tags";
    public static final String LIMIT = "limit";
    public static final String ORDER = "order";
    public static final String TIMESTAMP = "timestamp";
    public static final String METRIC_VALUE = "value";
    public static final String END_ABSOLUTE = "end_absolute";
    public static final String START_ABSOLUTE = "start_absolute";
    /**
     * Relative start and end are read as TimeSample objects in TsdQuery, while the absolute ones
     * are plain Long values.
     */
    public static final String START_RELATIVE = "start_relative";
    public static final String END_RELATIVE = "end_relative";
    public static final String TSD_METRICS = "metrics";
    public static final String ACTION_QUERY = "query";
    public static final String COLLECTION = "tsd.datapoints";
    public static final String RESPONSE_RESULTS = "results";
    public static final String RESPONSE_VALUES = "values";
    public static final String RESPONSE_SAMPLE_SIZE = "sample_size";
    public static final String RESPONSE_ROOT = "queries";
    /**
     * Written as a JSON field selection: 1 keeps timestamp and value and 0 drops _id, so each
     * returned point carries only those two fields.
     */
    public static final String RESPONSE_FIELDS = "{timestamp:1,value:1,_id:0}";

    // Retention constants
    public static final String RETENTION_POLICY_COMMAND = "taf-plugin-tsd.retention";
    public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String START_TIME = "startTime";
    public static final String SCHEDULE = "schedule";
    public static final String SCHEDULED_JOBS_SERVICE = "scheduledjobs";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String TIME_UNIT = "timeUnit";
    public static final String RETENTION_TIME = "retentionTime";
    public static final String ITEMS_REMOVED = "itemsRemoved";


    /**
     * The private constructor leaves the static constants as the only usable members.
     */
    private TsdConstants() {
    }
}
