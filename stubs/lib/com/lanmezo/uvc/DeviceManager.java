// Stand-in for the USB (UVC) camera library: the attached USB camera, of which there is none here.
package com.lanmezo.uvc;

import android.content.Context;
import android.support.annotation.Nullable;

public class DeviceManager {
    private static DeviceManager instance;

    public static synchronized DeviceManager instance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    @Nullable
    public Device getDevice() {
        return null;
    }
}
