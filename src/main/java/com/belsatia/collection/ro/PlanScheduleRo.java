package com.belsatia.collection.ro;

/**
 * Element type of a plan template's daySchedules; the JSON elements arrive as maps with day,
 * startTime, endTime and recordType.
 */
public class PlanScheduleRo {
}
