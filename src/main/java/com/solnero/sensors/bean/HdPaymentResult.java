package com.solnero.sensors.bean;

/** Analytics: outcome of a payment. */
public enum HdPaymentResult {
    Success, Fail
}
