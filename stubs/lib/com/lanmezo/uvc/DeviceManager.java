// Stand-in for the USB (UVC) camera library: keeps the attached USB camera, if any (none here).
package com.lanmezo.uvc;

import android.content.Context;
import android.support.annotation.Nullable;

public class DeviceManager {
    private static DeviceManager instance;
    @Nullable
    private Device device;

    public static synchronized DeviceManager instance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    /** Called when a USB camera is plugged in or out. */
    public void setDevice(@Nullable Device device) {
        this.device = device;
    }
}
