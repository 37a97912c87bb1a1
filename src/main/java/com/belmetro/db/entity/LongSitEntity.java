/*
 * Serializable holder for one long-sit setting: a day array, start and end values, a sit value, a
 * step count, and open and repeat flags stored as bytes. It does no validation, and toString
 * prints every field for logging.
 */
package com.belmetro.db.entity;

import java.io.Serializable;
import java.util.Arrays;

public class LongSitEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as a fresh eight-slot array of zeros. setDays stores the caller's array reference and
	 * getDays returns the stored one, so later writes to either array change this object.
	 */
	private int[] days = new int[8];
	private byte end ;
	private byte start;
	private byte  sit;
	private int steps;
	private byte  open;
	private byte  reapte;
	
	public int[] getDays() {
		return days;
	}

	public void setDays(int[] days) {
		this.days = days;
	}

	public byte getEnd() {
		return end;
	}

	public void setEnd(byte end) {
		this.end = end;
	}

	public byte getStart() {
		return start;
	}

	public void setStart(byte start) {
		this.start = start;
	}

	public byte getSit() {
		return sit;
	}

	public void setSit(byte  sit) {
		this.sit = sit;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public byte getOpen() {
		return open;
	}

	public void setOpen(byte open) {
		this.open = open;
	}

	public byte getReapte() {
		return reapte;
	}

	public void setReapte(byte  reapte) {
		this.reapte = reapte;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the array contents, such as "[0, 1, ...]", instead of the array's
		// identity hash.
		return "LongSitEntity [days=" + Arrays.toString(days) + ", end=" + end
				+ ", start=" + start + ", sit=" + sit + ", steps=" + steps
				+ ", open=" + open + ", reapte=" + reapte + "]";
	}

}
