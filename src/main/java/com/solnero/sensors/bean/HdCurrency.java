package com.solnero.sensors.bean;

/** Analytics: currency of an order or payment. */
public enum HdCurrency {
    CNY
}
