/*
 * Plain mutable record of one exercise session, with a getter and a setter for each field. It
 * holds no checks and computes no derived values, so any consistency between times, distance,
 * speed and calorie is kept by the code that fills it.
 */
package com.belmetro.db.entity;

public class ExerciseEntity {
	/**
	 * The id and the two times are longs, while distance, speed, pacer and calorie are floats.
	 */
	private long exercise_id;
	private String exercise_date;
	private long start_time;
	private long end_time;
	private float distance;
	private float speed;
	private float pacer;
	private float calorie;
	/**
	 * sync is a plain int, and nothing in this class limits its values.
	 */
	private int sync;

	public long getExercise_id() {
		return exercise_id;
	}

	public void setExercise_id(long exercise_id) {
		this.exercise_id = exercise_id;
	}

	public String getExercise_date() {
		return exercise_date;
	}

	public void setExercise_date(String exercise_date) {
		this.exercise_date = exercise_date;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getPacer() {
		return pacer;
	}

	public void setPacer(float pacer) {
		this.pacer = pacer;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}
}
