package com.belsatia.collection;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Start class. Scans all of com.belsatia so that the platform clients (com.belsatia.platform) are found;
 * the @Mapper interfaces of com.belsatia.collection.dao are registered by the MyBatis starter.
 */
@SpringBootApplication(scanBasePackages = "com.belsatia")
@EnableAsync
public class CollectionApplication {

	public static void main(String[] args) {
		SpringApplication.run(CollectionApplication.class, args);
	}
}
