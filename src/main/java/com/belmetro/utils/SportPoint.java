/*
 * Serializable holder for one step-count record: steps, an action time and a day key, each a plain
 * int with a getter and setter.
 */
package com.belmetro.utils;

import java.io.Serializable;

public class SportPoint implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private int steps;
    private int action_time;
    private int day_key;

    public SportPoint() {
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getAction_time() {
        return action_time;
    }

    public void setAction_time(int action_time) {
        this.action_time = action_time;
    }

    public int getDay_key() {
        return day_key;
    }

    public void setDay_key(int day_key) {
        this.day_key = day_key;
    }
}
