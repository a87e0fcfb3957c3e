/*
 * Declares the TSD plugin's Spring beans: a MongoTemplate named tsdMongoTemplate, the datapoints
 * service and controller, and the two retention handlers. The handlers, service and controller are
 * built with no-argument constructors, so Spring fills their injected fields afterwards. The
 * template normally wraps the context's MongoDbFactory, but when the override flag is true it
 * wraps a factory built from the plugin's own database URI instead.
 */
package com.valtarex.taf.plugin.tsd.config;

import com.valtarex.taf.plugin.tsd.handlers.RetentionCommandHandler;
import com.valtarex.taf.plugin.tsd.handlers.RetentionInitializationHandler;
import com.valtarex.taf.plugin.tsd.service.DatapointsCustomController;
import com.valtarex.taf.plugin.tsd.service.DatapointsCustomService;
import com.mongodb.MongoClientURI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

/**
 * 
 * This class configures the TSD Plugin and exposes the Spring Beans needed for the plugin.
 *
 */
@Configuration
public class PluginConfiguration {

	private static final Logger LOGGER = LoggerFactory.getLogger(PluginConfiguration.class);

	/**
	 * Empty by default, and only parsed when the override flag below is true, so an unset URI
	 * matters only then.
	 */
	@Value("${taf.plugin.tsd.db.uri:}")
	private String tafDbUri;

	@Value("${taf.plugin.tsd.db.override.enabled:false}")
	private boolean overrideEnabled;

	/**
	 * Not a bean: each call builds a new factory from tafDbUri, and only tsdMongoTemplate calls
	 * it.
	 */
	public MongoDbFactory mongoDbFactory() throws Exception {
		return new SimpleMongoDbFactory(new MongoClientURI(tafDbUri));
	}

	@Bean(name = "tsdMongoTemplate")
	public MongoTemplate tsdMongoTemplate(MongoDbFactory mongoDbFactory, MappingMongoConverter mappingMongoConverter)
			throws Exception {
		LOGGER.info("overrideEnabled: {}", overrideEnabled);
		// With the override off, the injected factory is used and tafDbUri is never read; either
		// way the context's mapping converter is reused.
		return new MongoTemplate(overrideEnabled ? mongoDbFactory() : mongoDbFactory, mappingMongoConverter);

	}

	@Bean(name = "tsddatapointsService")
    public DatapointsCustomService getDatapointsCustomService() {
        return new DatapointsCustomService();
    }
    
    @Bean(name = "tsddatapointsController")
    public DatapointsCustomController getDatapointsCustomController() {
        return new DatapointsCustomController();
    }

	@Bean(name = "tsdRetentionInitializer")
	public RetentionInitializationHandler getTsdInitializer() {
		return new RetentionInitializationHandler();
	}

	@Bean(name = "tsdRetention")
	public RetentionCommandHandler getTsdRetentionHandler() {
		return new RetentionCommandHandler();
	}
}
