package com.solnero.sensors.bean;

/** Analytics: kind of control clicked. */
public enum HdClickType {
    Button, Others
}
