// Stand-in for the maker's client library (karlibrary): what the phone-side player (MusicPlayService) reports.
package com.unisound.unikar.karlibrary.interf;

public interface MusicPlayListener {
    void onError(String msg);

    void onMusicAction(boolean isPlaying);

    void onMusicCancel();

    void onMusicPlayPosition(int position);

    void onProgress(int currentPosition, int totalSize);
}
