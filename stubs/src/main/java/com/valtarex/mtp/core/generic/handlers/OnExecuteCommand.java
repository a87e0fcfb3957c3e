/*
 * Stand-in for the platform's OnExecuteCommand (the platform is not served).
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Runs a command for a job and returns the job's result.
 */
public interface OnExecuteCommand {

	ObjectNode onExecuteCommand(JsonNode job);
}
