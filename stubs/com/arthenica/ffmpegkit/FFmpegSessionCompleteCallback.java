/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
