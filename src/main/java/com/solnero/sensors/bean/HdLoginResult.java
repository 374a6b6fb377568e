package com.solnero.sensors.bean;

/** Analytics: outcome of a sign-in. */
public enum HdLoginResult {
    Success, Fail
}
