/*
 * Holds the TSDRetentionResult entity name and its itemsRemoved property name as constants.
 */
package com.valtarex.taf.plugin.tsd.model;

/**
 *
 * TSD Retention purge result
 *
 */
public abstract class TSDRetentionResultProperties {

    public static final String ENTITY_NAME = "TSDRetentionResult";
    public static final String ITEMS_REMOVED = "itemsRemoved";

    protected TSDRetentionResultProperties() {
    }
}
