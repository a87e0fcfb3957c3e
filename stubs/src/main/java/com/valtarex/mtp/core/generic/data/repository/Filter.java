/*
 * Stand-in for the platform's Filter (the platform is not served).
 */
package com.valtarex.mtp.core.generic.data.repository;

/**
 * A query as a MongoDB JSON string; null matches everything.
 */
public class Filter {

	private String query;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String toString() {
		return "Filter [query=" + query + "]";
	}
}
