/*
 * Mutable bean for one day's recording window of a plan: day, start and end held as strings, plus
 * an int record type, each reached through a plain getter and setter.
 */
package com.belsatia.platform.vo;

/**
 * One day's recording time range of a plan.
 */
public class TimeRange {

	private String day;
	private String startTime;
	private String endTime;
	/**
	 * A primitive int, so an unset record type reads 0, never null.
	 */
	private int recordType;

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

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
}
