/*
 * Adapts a SourceStream to an InputStream: an anonymous stream forwards reads and counts the bytes
 * delivered, and BufferedInputStream wraps it.
 */
package javax.microedition.media.protocol;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a SourceStream as an InputStream. The buffer gives the mark/reset that AudioSystem and
 * the players' loops need; available() reports the bytes left when the length is known.
 */
public class SourceInputStreamImpl extends BufferedInputStream {

    public SourceInputStreamImpl(final SourceStream stream) {
        super(new InputStream() {
            // Bytes returned so far; only positive counts are added, so an end-of-stream -1 leaves
            // it unchanged.
            long position;

            public int read() throws IOException {
                byte[] b = new byte[1];
                // The & 0xff turns a byte such as -1 into 255, so a data byte is never confused
                // with the end-of-stream -1.
                return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                int n = stream.read(b, off, len);
                if (n > 0) {
                    position += n;
                }
                return n;
            }

            public int available() {
                long length = stream.getContentLength();
                // e.g. a length of 1000 after 400 bytes read gives 600; reading past the stated
                // length gives 0, never a negative count.
                return length < 0 ? 0 : (int) Math.max(0, length - position);
            }
        });
    }
}
