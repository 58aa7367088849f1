/*
 * Stand-in for FFmpegKit (stubs/, not the published library): the members V2Engine calls, doing
 * the work with the ffmpeg and ffprobe programs of the machine (Debian's packages).
 */
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class FFprobeKit {
    private FFprobeKit() {
    }

    /** Runs ffprobe on the file and waits for its answer. */
    public static MediaInformationSession getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectErrorStream(false).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) {
                return new MediaInformationSession(null);
            }
            JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8));
            return new MediaInformationSession(json.has("format") ? new MediaInformation(json) : null);
        } catch (IOException | JSONException e) {
            return new MediaInformationSession(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new MediaInformationSession(null);
        }
    }
}
