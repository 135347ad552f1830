package com.belsatia.platform.model;

/**
 * A business operation log record. action, moduleId and actionMessageId are i18n keys; actionDetail is a
 * JSON array of the message's positional parameters; result 1 ok, 0 fail.
 */
public class BusLog {

	private String action;
	private String moduleId;
	private String actionMessageId;
	private int result;
	private String actionDetail;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getActionMessageId() {
		return actionMessageId;
	}

	public void setActionMessageId(String actionMessageId) {
		this.actionMessageId = actionMessageId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getActionDetail() {
		return actionDetail;
	}

	public void setActionDetail(String actionDetail) {
		this.actionDetail = actionDetail;
	}
}
