package com.huawei.android.os;

import com.huawei.android.util.NoExtAPIException;

/**
 * Stand-in for the vendor framework's haptics: this device has no vendor haptic effects, so callers
 * fall back to Android's Vibrator.
 */
public class VibratorEx {
    public boolean isSupportHwVibrator(String type) {
        return false;
    }

    public void setHwVibrator(String type) {
        throw new NoExtAPIException("no vendor haptics: " + type);
    }
}
