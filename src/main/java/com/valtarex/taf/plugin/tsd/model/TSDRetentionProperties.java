/*
 * Holds the TSDRetention entity name and its retention amount and time unit property names.
 */
package com.valtarex.taf.plugin.tsd.model;

public abstract class TSDRetentionProperties {

    public static final String ENTITY_NAME = "TSDRetention";
    public static final String RETENTION_TIME = "retentionTime";
    public static final String TIME_UNIT = "timeUnit";

    protected TSDRetentionProperties() {
    }
}
