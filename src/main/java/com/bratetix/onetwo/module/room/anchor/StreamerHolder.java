/*
 * Keeps one lazily created KSYStreamer and one KSYAgoraStreamer in static fields, so every caller
 * in the process shares the same instances.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.content.Context;

import com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer;
import com.ksyun.media.streamer.kit.KSYStreamer;

public class StreamerHolder {
    private static KSYStreamer ksyStreamer;
    private static KSYAgoraStreamer agoraStreamer;

    /**
     * Only the Context from the first call is used to build the streamer; later calls return that
     * same instance and ignore their own context.
     */
    public static KSYAgoraStreamer getAgoraStreamer(Context context) {
        if (agoraStreamer == null) {
            agoraStreamer = new KSYAgoraStreamer(context);
        }
        return agoraStreamer;
    }

    public static KSYStreamer getKsyStreamer(Context context) {
        if (ksyStreamer == null) {
            ksyStreamer = new KSYStreamer(context);
        }
        return ksyStreamer;
    }
}
