// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt:
// holds the filter set by type (the app sets 23, the beauty filter with all three ratios).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgFilterBase> filters = new ArrayList<>();

    public void setFilter(GLRender glRender, int type) {
        filters.clear();
        filters.add(new ImgFilterBase());
    }

    public List<ImgFilterBase> getFilter() {
        return filters;
    }
}
