/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

/** One stream of a probed file, from ffprobe's JSON output. */
public class StreamInformation {
    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    /** "video", "audio", ... */
    public String getType() {
        return text(stream, "codec_type");
    }

    public String getCodec() {
        return text(stream, "codec_name");
    }

    public String getAverageFrameRate() {
        return text(stream, "avg_frame_rate");
    }

    public String getRealFrameRate() {
        return text(stream, "r_frame_rate");
    }

    public String getBitrate() {
        return text(stream, "bit_rate");
    }

    /** Any property of the stream as ffprobe names it, such as "color_transfer". */
    public String getStringProperty(String key) {
        return text(stream, key);
    }

    static String text(JSONObject object, String key) {
        return object == null || !object.has(key) ? null : object.optString(key);
    }
}
