/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** The container of a probed file, from ffprobe's JSON output. */
public class MediaInformation {
    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject probe) {
        format = probe.optJSONObject("format");
        JSONArray list = probe.optJSONArray("streams");
        for (int i = 0; list != null && i < list.length(); i++) {
            streams.add(new StreamInformation(list.optJSONObject(i)));
        }
    }

    /** Format names, such as "mov,mp4,m4a,3gp,3g2,mj2". */
    public String getFormat() {
        return StreamInformation.text(format, "format_name");
    }

    /** Seconds, as text. */
    public String getDuration() {
        return StreamInformation.text(format, "duration");
    }

    /** Bits per second, as text. */
    public String getBitrate() {
        return StreamInformation.text(format, "bit_rate");
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
