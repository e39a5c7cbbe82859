// Stand-in for the maker's update service: what UniOTAManager reports, always on the main thread.
package com.unisound.uniotaserver.client;

public interface UniOTAManagerListener {
    void onEvent(UniOTAEvent.Event type, UniOTAEvent event);

    void onError(UniOTAError error);

    void onResult(UniOTAResult result);
}
