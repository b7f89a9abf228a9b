// Stand-in for the USB (UVC) camera library: a USB camera the app may be granted access to.
package com.lanmezo.uvc;

public class Device {
    private boolean permission;

    public boolean hasPermission() {
        return permission;
    }

    /** The system's USB permission prompt; the stand-in grants at once. */
    public void requestPermission() {
        permission = true;
    }
}
