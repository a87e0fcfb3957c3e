/*
 * Part of the stand-in platform (stubs/): mongo-java-server (memory backend) stands in for MongoDB.
 */
package com.valtarex.mtp.platform;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Starts mongo-java-server on 127.0.0.1 at platform.mongodb.port (0 takes a free one) before the
 * context is built, sets platform.mongodb.port to the port taken and points spring.data.mongodb.uri
 * at the platform's database there.
 */
public class MongoServerStarter implements EnvironmentPostProcessor {

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", environment.getProperty("platform.mongodb.port", Integer.class, 0));
		int port = server.getLocalAddress().getPort();
		Map<String, Object> properties = new HashMap<>();
		properties.put("platform.mongodb.port", port);
		properties.put("spring.data.mongodb.uri",
				"mongodb://127.0.0.1:" + port + "/" + environment.getProperty("platform.mongodb.database"));
		environment.getPropertySources().addFirst(new MapPropertySource("platformMongoServer", properties));
	}
}
