package com.dordavia.solnero.mycallback;

/** EventBus payload posted by the app's WeChat callback screens. */
public enum PayLoginResult {
    VipPaySucess
}
