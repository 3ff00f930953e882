// Stand-in for the device's com.nokia.mid.ui.DeviceControl (Nokia UI API), which no registry
// serves. It has no lights or vibra to drive, so it prints what the device would do.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl: light " + num + " at level " + level);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibra at level " + freq + " for " + duration + " ms");
    }
}
