package com.solnero.sensors.bean;

/** Analytics: result of a timed task. */
public enum HdTaskResult {
    Success, Fail, Cancelled
}
