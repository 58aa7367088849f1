/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

/** Progress of a running ffmpeg session: how far into the output it has encoded. */
public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    /** Output time reached, in milliseconds. */
    public double getTime() {
        return time;
    }
}
