package com.valtarex.taf.plugin.tsd.service.model.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class is used like model classes and it is holding a relative time of a TsdQuery, such as
 * {"value": 5, "unit": "days"}: the value counts units back from now
 * Jackson object to json allows us to transform the json object to a TimeSample object; unknown properties are ignored
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSample {

    @JsonProperty("value")
    private long     value;
    @JsonProperty("unit")
    private TimeUnit unit;

    @JsonProperty("value")
    public long getValue() {

        return this.value;
    }

    @JsonProperty("value")
    public void setValue(final long value) {

        this.value = value;
    }

    @JsonProperty("unit")
    public TimeUnit getUnit() {

        return this.unit;
    }

    @JsonProperty("unit")
    public void setUnit(final TimeUnit unit) {

        this.unit = unit;
    }

}
