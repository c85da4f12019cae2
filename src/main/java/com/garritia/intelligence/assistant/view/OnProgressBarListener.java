/*
 * Callback contract for reporting a progress value against its maximum.
 */
package com.garritia.intelligence.assistant.view;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
