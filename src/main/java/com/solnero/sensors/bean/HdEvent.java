package com.solnero.sensors.bean;

/** Analytics: event kinds a context property can be attached to. */
public enum HdEvent {
    Order, Payment
}
