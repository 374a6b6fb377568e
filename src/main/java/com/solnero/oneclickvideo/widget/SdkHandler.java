/*
 * Holds one ISdkCallBack whose only visible work is logging: the path and trim-time callbacks
 * write a message chosen by the integer type, and the other callbacks are empty. getCallBack
 * returns this same instance on every call, so all callers share it.
 */
package com.solnero.oneclickvideo.widget;

import android.content.Context;
import android.util.Log;

import com.dordavia.callback.ISdkCallBack;

/**
 * 如果我们想让点击不同按钮，在返回回来以后而有不同的相应操作，那么可以通过该类的回调来实现
 *
 */

public class SdkHandler {

    private String TAG = "SdkHandler";



    /**
     * onGetVideo, onGetPhoto and onGetVideoTrim have empty bodies, so those events are accepted
     * and ignored.
     */
    private  ISdkCallBack isdk = new ISdkCallBack() {
        @Override
        public void onGetVideo(Context context) {
        }

        @Override
        public void onGetPhoto(Context context) {

        }


        @Override
        public void onGetVideoTrim(Context context, int type) {

        }

        @Override
        @Deprecated
        public void onGetVideoPath(Context context, int type, String jsonPath) {
            // Types 1 to 5 each log their own info message and only type 5 adds jsonPath; any
            // other value logs at error level.
            if (type == 3) {
                Log.i(TAG, "getvideoPath  ordinary editor");
            } else if (type == 1) {
                Log.i(TAG, "getvideoPath  simple recording");
            } else if (type == 2) {
                Log.i(TAG, "getvideoPath  record and edit");
            } else if (type == 4) {
                Log.i(TAG, "getvideoPath  ordinary trim");
            } else if (type == 5) {
                Log.i(TAG, "getvideoPath  fixed duration trim " + jsonPath);
            } else {
                Log.e(TAG, "getvideoPath  unknown");
            }
        }

        @Override
        public void onGetVideoTrimTime(Context context, int type, float startTime, float endTime) {
            // Only types 4 and 5 are recognised here, and startTime and endTime are never written
            // to the log.
            if (type == 4) {
                Log.i(TAG, "onGetVideoTrimTime  ordinary trim");
            } else if (type == 5) {
                Log.i(TAG, "onGetVideoTrimTime   fixed duration trim ");
            } else {
                Log.e(TAG, "onGetVideoTrimTime  unknown");
            }
        }
    };


    public ISdkCallBack getCallBack() {
        return isdk;
    }



}
