package com.solnero.sensors.bean;

/** Analytics: outcome of a share. */
public enum HdShareResult {
    Success
}
