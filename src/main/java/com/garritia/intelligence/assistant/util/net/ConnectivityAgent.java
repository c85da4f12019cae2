package com.garritia.intelligence.assistant.util.net;

import android.content.Context;

/**
 * Answers whether the device has a connected network, through NetWorkManager's own check.
 */
public class ConnectivityAgent {

    private final Context mContext;

    public ConnectivityAgent(Context context) {
        mContext = context;
    }

    public boolean isNetworkConnected() {
        return NetWorkManager.isNetConnected(mContext);
    }
}
