/*
 * Stand-in for the tone codec library (sound-wave Wi-Fi setup): turns a text into PCM tones.
 * The text's UTF-8 bytes are sent as 4-bit symbols, high half first; symbol k (0..15) is a sine at
 * frequency + k * TONE_STEP Hz. A frame is START, the symbols, END (START = 17, END = 16 steps up).
 * Samples: 16-bit little-endian mono at AudioParam.DEFAULT_SAMPLE_RATE.
 */
package com.example.pcmcodedemo;

import android.content.Context;

import java.nio.charset.Charset;

public class WordsHandle {

    public static final int OK = 0;
    public static final int ERROR_EMPTY_TEXT = -1;
    public static final int ERROR_TYPE = -2;
    public static final int ERROR_FREQUENCY = -3;

    /** Distance between two neighbouring tones. */
    public static final int TONE_STEP = 150;
    public static final int SYMBOL_END = 16;
    public static final int SYMBOL_START = 17;

    private static final int FADE_MS = 5;
    private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

    private byte[] mPCMData;

    public WordsHandle(Context context) {
    }

    /**
     * @return 0 when the PCM is ready in getPCMData(), otherwise one of the ERROR_ codes
     */
    public int encodeWords(String text, int type, int frequency) {
        mPCMData = null;
        if (text == null || text.length() == 0) {
            return ERROR_EMPTY_TEXT;
        }
        int symbolMs;
        if (type == AudioParam.TYPE_NORMAL) {
            symbolMs = 100;
        } else if (type == AudioParam.TYPE_FAST) {
            symbolMs = 50;
        } else {
            return ERROR_TYPE;
        }
        int sampleRate = AudioParam.DEFAULT_SAMPLE_RATE;
        if (frequency <= 0 || frequency + SYMBOL_START * TONE_STEP >= sampleRate / 2) {
            return ERROR_FREQUENCY;
        }

        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        int[] symbols = new int[bytes.length * 2 + 2];
        int n = 0;
        symbols[n++] = SYMBOL_START;
        for (byte b : bytes) {
            symbols[n++] = (b >> 4) & 0x0f;
            symbols[n++] = b & 0x0f;
        }
        symbols[n] = SYMBOL_END;

        int samplesPerSymbol = sampleRate * symbolMs / 1000;
        int fade = sampleRate * FADE_MS / 1000;
        byte[] pcm = new byte[symbols.length * samplesPerSymbol * 2];
        int pos = 0;
        for (int symbol : symbols) {
            double step = 2 * Math.PI * (frequency + symbol * TONE_STEP) / sampleRate;
            for (int i = 0; i < samplesPerSymbol; i++) {
                // short fades at both ends of each tone keep it free of clicks
                double gain = 1.0;
                if (i < fade) {
                    gain = (double) i / fade;
                } else if (i >= samplesPerSymbol - fade) {
                    gain = (double) (samplesPerSymbol - 1 - i) / fade;
                }
                short sample = (short) Math.round(AMPLITUDE * gain * Math.sin(step * i));
                pcm[pos++] = (byte) (sample & 0xff);
                pcm[pos++] = (byte) ((sample >> 8) & 0xff);
            }
        }
        mPCMData = pcm;
        return OK;
    }

    /**
     * @return the PCM of the last successful encodeWords, or null
     */
    public byte[] getPCMData() {
        return mPCMData;
    }
}
