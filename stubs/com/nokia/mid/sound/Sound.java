// Stand-in for the device's com.nokia.mid.sound.Sound (Nokia UI API), which no registry serves.
// It has no speaker to drive, so it prints that the tune plays.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("Sound: a tune of " + data.length + " bytes plays");
    }
}
