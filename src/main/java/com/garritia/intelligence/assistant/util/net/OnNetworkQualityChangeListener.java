package com.garritia.intelligence.assistant.util.net;

public interface OnNetworkQualityChangeListener {
    /**
     * Ping results arrive on the CheckNetWork thread, not the main thread.
     */
    void onNetworkQualityChange(NetworkQuality quality);
}
