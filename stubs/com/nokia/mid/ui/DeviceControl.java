// Device stand-in for the Nokia UI API, which no registry serves. There is no light to set, so the
// backlight request is reported on standard output.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
