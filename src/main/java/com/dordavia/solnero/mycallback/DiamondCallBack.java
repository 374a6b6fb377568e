package com.dordavia.solnero.mycallback;

/** Answer of the app's diamond dialog: true once the diamonds were spent on the server. */
public interface DiamondCallBack {
    void callback(boolean param);
}
