/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One ffmpeg run: its log lines and, once it has ended, its return code. */
public class FFmpegSession {
    private final List<String> logs = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ReturnCode returnCode;

    synchronized void addLog(String line) {
        logs.add(line);
    }

    void complete(ReturnCode code) {
        returnCode = code;
        done.countDown();
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Waits up to waitTimeout milliseconds for the run to end, then gives the log so far. */
    public String getAllLogsAsString(int waitTimeout) {
        try {
            done.await(waitTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            return String.join("\n", logs);
        }
    }
}
