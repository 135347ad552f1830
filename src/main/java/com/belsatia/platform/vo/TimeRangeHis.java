/*
 * Bean for one day's window of a history plan, shaped like the recording range but with the record
 * type kept as a string instead of an int.
 */
package com.belsatia.platform.vo;

/**
 * One day's time range of a history plan; recordType is text.
 */
public class TimeRangeHis {

	private String day;
	private String startTime;
	private String endTime;
	/**
	 * Starts as an empty string, so an unset record type reads "" rather than null.
	 */
	private String recordType = "";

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

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
}
