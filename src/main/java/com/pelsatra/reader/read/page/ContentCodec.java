package com.pelsatra.reader.read.page;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

/**
 * Chapter text as the server sends it in {@code content}: the UTF-8 text is gzip-compressed and
 * the compressed bytes are Base64-encoded. Readers undo the two steps in reverse order:
 * {@code unpack(decode(content))}.
 */
public class ContentCodec {
    // One char per byte, so the compressed bytes pass through a String unchanged.
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Charset TEXT = Charset.forName("UTF-8");

    /**
     * Undoes the Base64 step. The result carries the compressed bytes, one char per byte.
     */
    public static String decode(String content) {
        byte[] bytes = Base64.decode(content, Base64.DEFAULT);
        return new String(bytes, BYTES);
    }

    /**
     * Undoes the gzip step on the output of {@link #decode(String)} and gives the chapter's plain
     * text, paragraphs separated by '\n'.
     */
    public static String unpack(String packed) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed.getBytes(BYTES)));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), TEXT);
        } finally {
            in.close();
        }
    }
}
