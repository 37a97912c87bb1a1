/*
 * Holds the broadcast action string used to finish activities.
 */
package com.brinomex.utils;

/**
 * 常量
 */
public final class Consts {
    public final static class Action {
        public static final String FINISH_ACTIVITY = "com.brinomex.finisha_ctivity";
    }
}
