/*
 * Holds the JSON property names of the TSDDatapointsQuery entity as string constants. Nested
 * holders give the names used inside each metric query and inside value-unit pairs. Protected
 * constructors on all three abstract classes still allow subclassing.
 */
package com.valtarex.taf.plugin.tsd.model;

public abstract class TSDDatapointsQueryProperties {

    public static final String ENTITY_NAME = "TSDDatapointsQuery";
    public static final String END_ABSOLUTE = "end_absolute";
    public static final String END_RELATIVE = "end_relative";
    public static final String METRICS = "metrics";
    public static final String START_ABSOLUTE = "start_absolute";
    public static final String START_RELATIVE = "start_relative";

    public static abstract class Metric_queryProperties {

        public static final String LIMIT = "limit";
        public static final String NAME = "name";
        public static final String TAGS = "tags";

        protected Metric_queryProperties() {
        }
    }

    public static abstract class Value_unitProperties {

        public static final String UNIT = "unit";
        public static final String VALUE = "value";

        protected Value_unitProperties() {
        }
    }

    protected TSDDatapointsQueryProperties() {
    }
}
