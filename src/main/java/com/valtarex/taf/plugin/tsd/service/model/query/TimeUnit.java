package com.valtarex.taf.plugin.tsd.service.model.query;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum holds time units with their multiplier in milliseconds
 * The multiplier can be used to define multiplied time ranges by multiplying the offset with the number
 * For example, if we want to go back 5 days, then we substract 5 * 24 * 60 * 60 * 1000 milliseconds
 */
public enum TimeUnit {

    /**
     * Offsets are milliseconds per unit. MONTHS is a fixed 30 days and YEARS a fixed 365 days. For
     * example, 2 weeks is 2 * 604800000 = 1209600000 ms.
     */
    MILLISECONDS("milliseconds",1L), SECONDS ("seconds",1000L), MINUTES("minutes",60000L), HOURS("hours",3600000L),
    DAYS("days",86400000L), WEEKS("weeks", 604800000L), MONTHS("months", 2592000000L), YEARS("years", 31536000000L);


    private final String value;
    private final long offset;
    /**
     * Keyed by the lowercase wire text, so fromValue is case-sensitive and rejects "Days".
     */
    private static final Map<String, TimeUnit> CONSTANTS = new HashMap<String, TimeUnit>();

    static {
        for (TimeUnit c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private TimeUnit(String value, long offset) {
        this.value = value;
        this.offset = offset;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.value;
    }

    @JsonCreator
    public static TimeUnit fromValue(String value) {
        TimeUnit constant = CONSTANTS.get(value);
        if (constant == null) {
            throw new IllegalArgumentException(value);
        } else {
            return constant;
        }
    }


    /**
     * Multiply by a count to get a span. The product is a long, so realistic counts do not
     * overflow.
     */
    public long getOffset() {
        return offset;
    }
}
