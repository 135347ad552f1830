package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.belsatia.collection.controller.DeviceController;
import com.belsatia.platform.api.SacHttpClient;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class ApplicationTest extends JobTest {

	@Autowired
	private DeviceController deviceController;
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void contextStartsWithItsBeansAndTables() {
		assertNotNull(deviceController);
		assertNotNull(sacHttpClient);
		assertEquals("8201", jdbc.queryForObject("SELECT value FROM config WHERE id = 'pstor_port'", String.class));
	}
}
