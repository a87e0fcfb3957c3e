/*
 * Stand-in for the platform's OnPluginInitialization (the platform is not served).
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Called by the platform when it loads a plug-in.
 */
public interface OnPluginInitialization {

	JsonNode onPluginInitialization(JsonNode plugin);
}
