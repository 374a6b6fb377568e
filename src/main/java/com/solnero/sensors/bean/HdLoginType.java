package com.solnero.sensors.bean;

/** Analytics: sign-in method. */
public enum HdLoginType {
    QQ, Weixin, Mobilephone, OneKeyLogin
}
