/*
 * Exposes one static check of Build.DEVICE against a fixed set of model names.
 */
package com.daltaro.library;

import android.os.Build;

public class DeviceId
{

    // Returns true if the device name matches a known Galaxy S2 variant
    public static boolean isSGS2()
    {
        String gs2DeviceName = Build.DEVICE;
        // equals is exact and case-sensitive, so "gt-i9100" or "GT-I9100P" would not match.
        return  (gs2DeviceName.equals("galaxys2") ||
                 gs2DeviceName.equals("GT-I9100") ||
                 gs2DeviceName.equals("GT-I9100M") ||
                 gs2DeviceName.equals("GT-I9100T") ||
                 gs2DeviceName.equals("SC-02C") ||
                 gs2DeviceName.equals("SHW-M250K") ||
                 gs2DeviceName.equals("SHW-M250L") ||
                 gs2DeviceName.equals("SHW-M250S"));
    }
 
}
