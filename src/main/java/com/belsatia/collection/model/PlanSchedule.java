/*
 * Bean for one plan_schedule row: a text id, a name, a numeric planIndex and the schedule text.
 */
package com.belsatia.collection.model;

/**
 * Table plan_schedule: a recording plan template (planIndex above 0 = built-in)
 */
public class PlanSchedule {

	private String id;
	private String name;
	/**
	 * Boxed Integer that may be null, so a comparison such as planIndex > 0 throws on unboxing
	 * when it is unset.
	 */
	private Integer planIndex;
	private String schedule;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPlanIndex() {
		return planIndex;
	}

	public void setPlanIndex(Integer planIndex) {
		this.planIndex = planIndex;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
}
