// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.util.gles.GLRender: the
// streamer's GL renderer handle (no GL work here).
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
