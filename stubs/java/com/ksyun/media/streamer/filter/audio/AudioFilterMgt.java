// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.filter.audio.AudioFilterMgt:
// holds the audio filters (none are applied here).
package com.ksyun.media.streamer.filter.audio;

import java.util.ArrayList;
import java.util.List;

public class AudioFilterMgt {
    private final List<Object> filters = new ArrayList<>();

    public void setFilter(List<?> filters) {
        this.filters.clear();
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }
}
