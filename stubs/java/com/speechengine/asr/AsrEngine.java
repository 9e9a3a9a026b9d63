// Stand-in for the outside speech recognition engine that AsrRecognizer hands recorded files to.
// It has no acoustic model: it reads an AMR-NB file ("#!AMR\n" then frames, each a header byte
// whose bits 3-6 give the frame type and so the payload size) and answers the text carried in the
// payloads of its speech frames (UTF-8, zero padding dropped). Silence and comfort-noise frames
// carry none, so a recording of silence is recognised as "".
package com.speechengine.asr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class AsrEngine {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_FORMAT = 2;
    public static final int ERROR_CONFIG = 3;

    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** payload bytes of frame types 0-7 (speech) and 8 (comfort noise); 15 is no data */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5};

    public interface Callback {
        void onResult(String text);

        void onError(int code, String message);
    }

    /** Recognises the file on a worker thread and answers the callback there. */
    public void recognize(final String path, final String format, final int sampleRate, final Callback callback) {
        new Thread(() -> {
            if (!"amr".equalsIgnoreCase(format) || sampleRate != 8000) {
                callback.onError(ERROR_CONFIG, "only amr at 8000 Hz is supported");
                return;
            }
            byte[] b;
            try {
                b = Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                callback.onError(ERROR_FILE, "cannot read " + path);
                return;
            }
            if (b.length < AMR_MAGIC.length || !Arrays.equals(Arrays.copyOf(b, AMR_MAGIC.length), AMR_MAGIC)) {
                callback.onError(ERROR_FORMAT, "not an AMR file");
                return;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (int pos = AMR_MAGIC.length; pos < b.length; ) {
                int type = (b[pos++] >> 3) & 0x0f;
                int size = type < FRAME_BYTES.length ? FRAME_BYTES[type] : (type == 15 ? 0 : -1);
                if (size < 0 || pos + size > b.length) {
                    callback.onError(ERROR_FORMAT, "bad AMR frame at " + (pos - 1));
                    return;
                }
                if (type < 8) {
                    text.write(b, pos, size);
                }
                pos += size;
            }
            callback.onResult(new String(text.toByteArray(), StandardCharsets.UTF_8).replace("\0", "").trim());
        }).start();
    }

    public void release() {
    }
}
