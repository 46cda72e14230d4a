package com.baidu.trace.api.track;

// Stand-in for the Baidu trace SDK's track listener (subclassed with super calls).
public abstract class OnTrackListener {
    public void onLatestPointCallback(LatestPointResponse response) {
    }

    public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {
    }
}
