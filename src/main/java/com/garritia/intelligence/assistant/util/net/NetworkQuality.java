package com.garritia.intelligence.assistant.util.net;

/**
 * NONE is the starting value and is reported on disconnect or any failed ping.
 */
public enum NetworkQuality {
    /**
     * 不可用
     */
    NONE,
    /**
     * 网络质量较差，可用
     */
    POOR,
    /**
     * 网络质量较好，可用
     */
    EXCELLENT,

}
