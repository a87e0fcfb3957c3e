/*
 * Stand-in for the platform's DistributedLockService (the platform is not served).
 */
package com.valtarex.mtp.core.lock;

import java.util.concurrent.TimeUnit;

/**
 * Locks by key across the platform's nodes.
 */
public interface DistributedLockService {

	boolean tryLock(String key, long time, TimeUnit unit);

	void unlock(String key);
}
