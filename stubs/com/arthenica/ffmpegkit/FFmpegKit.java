/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {
    private FFmpegKit() {
    }

    /**
     * Runs ffmpeg with the given arguments on a new thread. Each log line goes to logCallback,
     * the output time from ffmpeg's progress report to statisticsCallback, and the finished
     * session to completeCallback.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
            FFmpegSessionCompleteCallback completeCallback, LogCallback logCallback,
            StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession();
        List<String> command = new ArrayList<>(Arrays.asList(
                "ffmpeg", "-hide_banner", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        Thread thread = new Thread(() -> {
            int code;
            try {
                Process process = new ProcessBuilder(command).start();
                Thread logReader = new Thread(() -> readLines(new BufferedReader(
                        new InputStreamReader(process.getErrorStream())), line -> {
                    session.addLog(line);
                    if (logCallback != null) logCallback.apply(line);
                }));
                logReader.start();
                readLines(new BufferedReader(new InputStreamReader(process.getInputStream())), line -> {
                    if (line.startsWith("out_time_us=") && statisticsCallback != null) {
                        try {
                            long micros = Long.parseLong(line.substring("out_time_us=".length()).trim());
                            statisticsCallback.apply(new Statistics(micros / 1000.0));
                        } catch (NumberFormatException ignored) {
                            // "N/A" before the first frame is written
                        }
                    }
                });
                code = process.waitFor();
                logReader.join();
            } catch (IOException e) {
                session.addLog("Cannot run ffmpeg: " + e.getMessage());
                code = 1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                code = 255;
            }
            session.complete(new ReturnCode(code));
            if (completeCallback != null) completeCallback.apply(session);
        }, "ffmpeg");
        thread.start();
        return session;
    }

    private static void readLines(BufferedReader reader, LogCallback consumer) {
        try (BufferedReader r = reader) {
            String line;
            while ((line = r.readLine()) != null) {
                consumer.apply(line);
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }
}
