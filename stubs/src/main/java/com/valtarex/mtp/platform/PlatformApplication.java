/*
 * Stand-in platform (stubs/): the platform is its maker's and not served. This small Spring Boot
 * application does the platform's part for the plug-in and no more.
 */
package com.valtarex.mtp.platform;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.taf.plugin.tsd.config.PluginConfiguration;
import com.codahale.metrics.MetricRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.convert.CustomConversions;

/**
 * Loads the plug-in's PluginConfiguration and gives it the platform's beans.
 */
@SpringBootApplication
@Import(PluginConfiguration.class)
public class PlatformApplication {

	private static final String PLUGIN_NAME = "taf-plugin-tsd";

	public static void main(String[] args) {
		SpringApplication.run(PlatformApplication.class, args);
	}

	/**
	 * Once the context is up, calls each OnPluginInitialization bean with the plug-in's node, as the
	 * platform does when it loads a plug-in.
	 */
	@Bean
	public CommandLineRunner pluginInitialization(List<OnPluginInitialization> handlers) {
		return args -> handlers.forEach(
				handler -> handler.onPluginInitialization(JsonUtil.createObjectNode().put("name", PLUGIN_NAME)));
	}

	@Bean
	public MetricRegistry metricRegistry() {
		return new MetricRegistry();
	}

	/**
	 * Used by the MappingMongoConverter that the plug-in's tsdMongoTemplate is given.
	 */
	@Bean
	public CustomConversions customConversions() {
		return new CustomConversions(
				Arrays.asList(JsonNodeConverters.ToDbObject.INSTANCE, JsonNodeConverters.ToJsonNode.INSTANCE));
	}

	/**
	 * Services over the collections of the platform's own database.
	 */
	@Bean
	public DomainServiceFactory domainServiceFactory(MongoDbFactory mongoDbFactory) {
		return name -> new MongoDomainService(mongoDbFactory.getDb().getCollection(name));
	}

	/**
	 * Locks by key within this process.
	 */
	@Bean
	public DistributedLockService distributedLockService() {
		ConcurrentMap<String, Semaphore> locks = new ConcurrentHashMap<>();
		return new DistributedLockService() {

			@Override
			public boolean tryLock(String key, long time, TimeUnit unit) {
				try {
					return locks.computeIfAbsent(key, k -> new Semaphore(1)).tryAcquire(time, unit);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}

			@Override
			public void unlock(String key) {
				locks.get(key).release();
			}
		};
	}
}
