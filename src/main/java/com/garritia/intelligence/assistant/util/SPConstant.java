/*
 * Keys used to store and read shared preference values, here the privacy agreement flag.
 */
package com.garritia.intelligence.assistant.util;

public class SPConstant {
    /**
     * 用户隐私协议
     */
    public static final String SP_PRIVACY_AGREEMENT = "PRIVACY_AGREEMENT";
}
