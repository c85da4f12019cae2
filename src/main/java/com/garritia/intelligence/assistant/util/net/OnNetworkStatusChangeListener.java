package com.garritia.intelligence.assistant.util.net;

/**
 * 当应用连接Wi-Fi网络（或其他可以访问互联网的网络）时，会调用
 */
public interface OnNetworkStatusChangeListener {
    /**
     * 网络可用
     */
    void onNetworkConnected(int netType);

    /**
     * 网络不可用
     */
    void onNetworkDisconnected(int netType);
}
