/*
 * Stand-in for the platform's DomainServiceFactory (the platform is not served).
 */
package com.valtarex.mtp.core.generic.service;

/**
 * Gives the platform's domain service of a name.
 */
public interface DomainServiceFactory {

	DomainService get(String name);
}
