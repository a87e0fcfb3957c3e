/*
 * Models one metric inside a TsdQuery as Jackson reads and writes it: its name, tags, limit and
 * sort order. Outside JSON it also carries a Spring Data MongoDB BasicQuery and a list of result
 * nodes, so other code can attach the built query and its results to the same object. The nested
 * Order enum converts between the text "asc" or "desc" and a sort direction of 1 or -1.
 */
package com.valtarex.taf.plugin.tsd.service.model.query;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.BasicQuery;

/**
 * This class is used like model classes and it is holding the properties that can be part of a TsdQuery object
 * It has methods that are simple getters and setters
 * Jackson object to json allows us to transform the json object to a Metric object; unknown properties are ignored
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metric {

    public enum Order {

        ASC("asc", 1), DESC("desc", -1);

        /**
         * Maps JSON text to a constant and is filled once by the static block when the enum loads;
         * lookup is case-sensitive, so "ASC" is not found.
         */
        private static Map<String, Order> constants = new HashMap<String, Order>();

        static {
            for (final Order c : values()) {
                constants.put(c.value, c);
            }
        }

        private final String value;
        /**
         * 1 for ascending and -1 for descending, the sign a sort specification uses.
         */
        private final int    sort;

        Order(final String value, int sort) {
            this.value = value;
            this.sort = sort;
        }

        public int getSort(){
            return this.sort;
        }
        
        @Override
        @JsonValue
        public String toString() {

            return this.value;
        }

        /**
         * Jackson calls this when reading "order"; unknown text such as "up" throws
         * IllegalArgumentException carrying that text, which fails the parse.
         */
        @JsonCreator
        public static Order fromValue(final String value) {
            final Order constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }
    }

    /**
     * Excluded from JSON; it holds state that other code sets after parsing.
     */
    @JsonIgnore
    private BasicQuery         query;
    @JsonIgnore
    private List<JsonNode>     results;
    // json object tags represented as object node
    @JsonProperty("tags")
    private ObjectNode         tags;
    @JsonProperty("name")
    private String             name;
    @JsonProperty("limit")
    private Integer            limit;
    /**
     * A JSON body with no order gets ascending, but an explicit setOrder(null) still stores null.
     */
    @JsonProperty("order")
    private Order              order = Order.ASC;

    @JsonProperty("order")
    public Order getOrder() {

        return this.order;
    }

    @JsonProperty("order")
    public void setOrder(final Order order) {

        this.order = order;
    }

    @JsonIgnore
    public BasicQuery getQuery() {

        return this.query;
    }

    @JsonIgnore
    public void setQuery(final BasicQuery query) {

        this.query = query;
    }

    @JsonIgnore
    public List<JsonNode> getResults() {

        return this.results;
    }

    @JsonIgnore
    public void setResults(final List<JsonNode> results) {

        this.results = results;
    }

    @JsonProperty("limit")
    public Integer getLimit() {

        // A missing limit reads as Integer.MAX_VALUE, meaning no cap. Because Jackson uses this
        // getter, serializing a metric without a limit writes 2147483647 instead of leaving the
        // field out.
        return this.limit == null ? Integer.MAX_VALUE : this.limit;
    }

    @JsonProperty("limit")
    public void setLimit(final Integer limit) {

        this.limit = limit;
    }

    @JsonProperty("tags")
    public ObjectNode getTags() {

        return this.tags;
    }

    @JsonProperty("tags")
    public void setTags(final ObjectNode tags) {

        this.tags = tags;
    }

    @JsonProperty("name")
    public String getName() {

        return this.name;
    }

    @JsonProperty("name")
    public void setName(final String name) {

        this.name = name;
    }

}
