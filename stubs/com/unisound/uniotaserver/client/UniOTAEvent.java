// Stand-in for the maker's update service: a download event (progress in bytes, already there, finished).
package com.unisound.uniotaserver.client;

import com.google.gson.JsonObject;

public class UniOTAEvent {
    public enum Event {
        DOWNLOAD_PROGRESS,
        ALREADY_DOWNLOAD,
        END_DOWNLOAD
    }

    private final Event event;
    private final long downloadFileSize;
    private final long fileSize;

    UniOTAEvent(Event event, long downloadFileSize, long fileSize) {
        this.event = event;
        this.downloadFileSize = downloadFileSize;
        this.fileSize = fileSize;
    }

    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("event", event.name());
        json.addProperty("downloadFileSize", downloadFileSize);
        json.addProperty("fileSize", fileSize);
        return json.toString();
    }
}
