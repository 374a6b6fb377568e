package com.dordavia.callback;

import android.content.Context;

/** The app's hooks for media the editor asks it to supply. */
public interface ISdkCallBack {
    void onGetVideo(Context context);

    void onGetPhoto(Context context);

    void onGetVideoTrim(Context context, int type);

    @Deprecated
    void onGetVideoPath(Context context, int type, String jsonPath);

    void onGetVideoTrimTime(Context context, int type, float startTime, float endTime);
}
