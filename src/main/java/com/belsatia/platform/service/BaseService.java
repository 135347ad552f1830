package com.belsatia.platform.service;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base of the services: i18n texts (i18n/messages_zh_CN.properties and i18n/messages.properties, UTF-8) and SQL helpers.
 */
public abstract class BaseService {

	private static final Logger logger = LoggerFactory.getLogger(BaseService.class);

	public static final String LANG_ZH = "zh_CN";
	public static final String LANG_EN = "en_US";

	/** The texts of zh_CN and of en_US. */
	private static final Properties ZH = load("i18n/messages_zh_CN.properties");
	private static final Properties EN = load("i18n/messages.properties");

	/**
	 * The text of key in the current request's language (default language off a request thread).
	 */
	public String i18n(String key) {
		return text(language(), key);
	}

	public String i18n(String language, String key) {
		return text(language, key);
	}

	/**
	 * ids as an SQL IN-list: 'a','b'. An empty list gives "".
	 */
	public String toSql(List ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (Object id : ids) {
				if (id == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("'").append(id.toString().replace("\\", "\\\\").replace("'", "''")).append("'");
			}
		}
		return sb.toString();
	}

	/**
	 * "zh_CN" or "en_US": the request's "language" cookie or parameter, else its Accept-Language header;
	 * zh_CN when none is given or no request is bound.
	 */
	public static String language() {
		RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
		if (!(attrs instanceof ServletRequestAttributes)) {
			return LANG_ZH;
		}
		HttpServletRequest request = ((ServletRequestAttributes) attrs).getRequest();
		String lang = null;
		try {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if ("language".equals(cookie.getName())) {
						lang = cookie.getValue();
					}
				}
			}
			if (lang == null || lang.isEmpty()) {
				lang = request.getParameter("language");
			}
			if (lang == null || lang.isEmpty()) {
				lang = request.getHeader("Accept-Language");
			}
		} catch (Exception e) {
			lang = null;
		}
		return lang != null && lang.trim().toLowerCase().startsWith("en") ? LANG_EN : LANG_ZH;
	}

	/**
	 * The text of key in that language (en_US English, else Chinese); a missing key gives the key itself.
	 */
	public static String text(String language, String key) {
		if (key == null) {
			return null;
		}
		String value = (LANG_EN.equals(language) ? EN : ZH).getProperty(key);
		return value == null ? key : value;
	}

	private static Properties load(String path) {
		Properties props = new Properties();
		try (InputStream in = BaseService.class.getClassLoader().getResourceAsStream(path)) {
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.error("i18n bundle {} not read", path, e);
		}
		return props;
	}
}
