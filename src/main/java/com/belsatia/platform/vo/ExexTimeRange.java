/*
 * Mutable bean holding one day's execution window of a plan template as three strings (day, start
 * time, end time), set and read only through plain getters and setters.
 */
package com.belsatia.platform.vo;

/**
 * One day's execution time range of a plan template.
 */
public class ExexTimeRange {

	private String day;
	private String startTime;
	private String endTime;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
