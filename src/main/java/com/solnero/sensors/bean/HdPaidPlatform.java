package com.solnero.sensors.bean;

/** Analytics: payment channel. */
public enum HdPaidPlatform {
    Alipay, WeChatPay
}
