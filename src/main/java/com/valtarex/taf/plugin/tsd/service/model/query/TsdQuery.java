package com.valtarex.taf.plugin.tsd.service.model.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is used like model classes and it is holding the properties that can be part of a TsdQuery object
 * It has methods that are simple getters and setters
 * Jackson object to json allows us to transform the json object to a TsdQuery object; unknown properties are ignored
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TsdQuery {

    /**
     * Each end of the range may be given in absolute or relative form. This class holds both side
     * by side and does not choose between them. Null fields are left out when serializing.
     */
    @JsonProperty("end_absolute")
    private Long endAbsolute;
    @JsonProperty("start_absolute")
    private Long startAbsolute;
    @JsonProperty("start_relative")
    private TimeSample startRelative;
    @JsonProperty("end_relative")
    private TimeSample endRelative;
    /**
     * Starts as an empty list, so a query without "metrics" gives an empty list rather than null.
     * An explicit JSON null still reaches the setter and replaces it with null.
     */
    @JsonProperty("metrics")
    private List<Metric> metrics = new LinkedList<Metric>();

    @JsonProperty("end_absolute")
    public Long getEndAbsolute() {

        return this.endAbsolute;
    }

    @JsonProperty("end_absolute")
    public void setEndAbsolute(final Long endAbsolute) {

        this.endAbsolute = endAbsolute;
    }

    @JsonProperty("start_absolute")
    public Long getStartAbsolute() {

        return this.startAbsolute;
    }

    @JsonProperty("start_absolute")
    public void setStartAbsolute(final Long startAbsolute) {

        this.startAbsolute = startAbsolute;
    }

    @JsonProperty("start_relative")
    public TimeSample getStartRelative() {

        return this.startRelative;
    }

    @JsonProperty("start_relative")
    public void setStartRelative(final TimeSample startRelative) {

        this.startRelative = startRelative;
    }

    @JsonProperty("end_relative")
    public TimeSample getEndRelative() {

        return this.endRelative;
    }

    @JsonProperty("end_relative")
    public void setEndRelative(final TimeSample endRelative) {

        this.endRelative = endRelative;
    }

    @JsonProperty("metrics")
    public List<Metric> getMetrics() {

        return this.metrics;
    }

    /**
     * Stores the caller's list as given and does not copy it.
     */
    @JsonProperty("metrics")
    public void setMetrics(final List<Metric> metrics) {

        this.metrics = metrics;
    }

}
