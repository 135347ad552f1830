package com.belsatia.platform.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The JSON body of every controller reply: {status, msg, data}. Nulls are left out, as fastjson does.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Render {

	private final boolean status;
	private final String msg;
	private final Object data;

	public Render(boolean status, String msg, Object data) {
		this.status = status;
		this.msg = msg;
		this.data = data;
	}

	public boolean getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
