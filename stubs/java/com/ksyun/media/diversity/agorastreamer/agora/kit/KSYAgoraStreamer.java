// Stand-in for the KSY (Kingsoft) co-streaming kit
// com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer: a KSYStreamer.
package com.ksyun.media.diversity.agorastreamer.agora.kit;

import android.content.Context;

import com.ksyun.media.streamer.kit.KSYStreamer;

public class KSYAgoraStreamer extends KSYStreamer {
    public KSYAgoraStreamer(Context context) {
        super(context);
    }
}
