package com.dordavia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/** Fragment base: root view, a running flag for late callbacks, view lookup and toasts. */
public class BaseFragment extends Fragment {
    protected String TAG = "BaseFragment";
    protected View mRoot;
    /** True from onCreate to onDestroy; callbacks arriving outside that are dropped. */
    protected boolean isRunning;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    protected View $(int id) {
        return mRoot.findViewById(id);
    }

    protected void onToast(int resId) {
        if (getContext() != null) Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
