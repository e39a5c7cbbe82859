/*
 * Stand-in for the tone codec library (sound-wave Wi-Fi setup): told by MyAudioPlayer when the
 * tones have been played. Called on the player's thread, not the main thread.
 */
package com.example.pcmcodedemo;

public interface PlayComplete {
    void onPlayComplete();
}
