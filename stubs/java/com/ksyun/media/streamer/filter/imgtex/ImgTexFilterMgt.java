// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt:
// holds the filter set by type (23 the beauty filter with all three ratios, 0 none).
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgFilterBase> filters = new ArrayList<>();

    public void setFilter(GLRender glRender, int type) {
        filters.clear();
        if (type != 0) {
            filters.add(new ImgFilterBase());
        }
    }

    public List<ImgFilterBase> getFilter() {
        return filters;
    }
}
