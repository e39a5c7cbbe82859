// Stand-in for the maker's client library (karlibrary): the tone settings of the sound-wave Wi-Fi setup, one for
// playing the tones and one for recording, with the same tone type and lowest frequency.
package com.unisound.unikar.karlibrary.util;

import android.media.AudioFormat;

import com.example.pcmcodedemo.AudioParam;

public class AudioParamUtils {
    private static final int FREQUENCY = 1500;

    public static AudioParam getAudioParam() {
        return new AudioParam(AudioParam.TYPE_NORMAL, FREQUENCY, AudioFormat.CHANNEL_OUT_MONO);
    }

    public static AudioParam getRecordParam() {
        return new AudioParam(AudioParam.TYPE_NORMAL, FREQUENCY, AudioFormat.CHANNEL_IN_MONO);
    }
}
