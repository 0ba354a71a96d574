// Stand-in for the phone's Nokia sound API. The tone player is a device, so play writes one line
// to standard output in place of the speaker: the tune's length in bytes and the gain.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private int gain;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Ignores loop, where Nokia's plays the tone loop times.
     */
    public void play(int loop) {
        System.out.println("Sound: tone of " + data.length + " bytes, gain " + gain);
    }
}
