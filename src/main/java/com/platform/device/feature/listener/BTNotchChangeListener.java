package com.platform.device.feature.listener;

/**
 * Told when the notch's hidden state changes.
 */
public interface BTNotchChangeListener {
    /**
     * isHide is the new state; the first reading is not reported.
     */
    void onChange(boolean isHide);
}
