package com.solnero.sensors.bean;

/** Analytics: context property keys (AB: the A/B test group). */
public enum ContextProperty {
    AB
}
