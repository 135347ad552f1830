package com.belsatia.collection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.platform.service.BaseService;
import com.belsatia.stubs.StubMain;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Base of the job tests: the stand-ins of stubs/hosts run in-process, the program runs against MariaDB on a
 * random port, and each test calls the program's HTTP endpoints. The background sync stays off (sac.casWeb).
 * System properties stubs.net (the stand-ins' loopback net) and test.db (database name) let runs share a machine.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "sac.casWeb=true")
public abstract class JobTest {

	static {
		try {
			StubMain.startAll();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void addresses(DynamicPropertyRegistry registry) {
		registry.add("sac.url", () -> "http://" + StubMain.NET + ".1:9100");
		registry.add("sac.serviceIP", () -> StubMain.NET + ".1");
		String db = System.getProperty("test.db");
		if (db != null) {
			registry.add("spring.datasource.url", () -> "jdbc:mariadb://localhost:3306/" + db + "?allowMultiQueries=true");
		}
	}

	@Autowired
	protected TestRestTemplate rest;

	/** Every request asks for English (the language cookie), so that the tests read English texts. */
	@BeforeEach
	void askForEnglish() {
		List<ClientHttpRequestInterceptor> interceptors = rest.getRestTemplate().getInterceptors();
		if (interceptors.isEmpty()) {
			interceptors.add((request, body, execution) -> {
				request.getHeaders().add(HttpHeaders.COOKIE, "language=" + BaseService.LANG_EN);
				return execution.execute(request, body);
			});
		}
	}

	/** The English text of key. */
	protected static String text(String key) {
		return BaseService.text(BaseService.LANG_EN, key);
	}

	protected JSONObject post(String path, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String json = body instanceof String ? (String) body : JSON.toJSONString(body);
		return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(json, headers), String.class));
	}

	protected JSONObject get(String path) {
		return JSON.parseObject(rest.getForObject(path, String.class));
	}
}
