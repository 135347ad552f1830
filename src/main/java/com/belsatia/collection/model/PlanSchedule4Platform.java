/*
 * Bean for the platform's template, keyed by an Integer id where the local PlanSchedule uses a
 * String id.
 */
package com.belsatia.collection.model;

/**
 * A recording plan template of the management platform
 */
public class PlanSchedule4Platform {

	private Integer id;
	private String name;
	private String schedule;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
}
