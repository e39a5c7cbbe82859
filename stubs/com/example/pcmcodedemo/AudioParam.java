/*
 * Stand-in for the tone codec library (sound-wave Wi-Fi setup): the audio parameters shared by the
 * encoder, the player and the recorder. Samples are 16-bit PCM, mono.
 */
package com.example.pcmcodedemo;

import android.media.AudioFormat;

public class AudioParam {

    /** Sample rate of the PCM that WordsHandle writes. */
    public static final int DEFAULT_SAMPLE_RATE = 44100;

    /** Tone length of 100 ms per symbol. */
    public static final int TYPE_NORMAL = 0;
    /** Tone length of 50 ms per symbol. */
    public static final int TYPE_FAST = 1;

    private int type = TYPE_NORMAL;
    private int mFrequency = 1500;
    private int mSampleRate = DEFAULT_SAMPLE_RATE;
    private int mChannel = AudioFormat.CHANNEL_OUT_MONO;

    public AudioParam() {
    }

    /**
     * @param type      TYPE_NORMAL or TYPE_FAST
     * @param frequency lowest tone in Hz
     * @param channel   AudioFormat.CHANNEL_OUT_MONO to play, AudioFormat.CHANNEL_IN_MONO to record
     */
    public AudioParam(int type, int frequency, int channel) {
        this.type = type;
        this.mFrequency = frequency;
        this.mChannel = channel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getmFrequency() {
        return mFrequency;
    }

    public void setmFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }
}
