package com.belsatia.platform.service;

import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * The caller's login token cookie.
 */
@Service
public class LoginService {

	public static final String TOKEN_COOKIE = "token";

	/**
	 * Issues the caller a fresh login token cookie (e.g. after a node clock change) and returns it.
	 */
	public String updateAndGetToken(HttpServletRequest request, HttpServletResponse response) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Cookie cookie = new Cookie(TOKEN_COOKIE, token);
		String path = request == null ? null : request.getContextPath();
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		cookie.setHttpOnly(true);
		if (response != null) {
			response.addCookie(cookie);
		}
		return token;
	}
}
