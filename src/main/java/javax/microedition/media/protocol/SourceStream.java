/*
 * Minimal stream: a content length and a bulk read that returns the number of bytes read.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

public interface SourceStream {
    /** -1 when unknown. */
    public long getContentLength();

    public int read(byte[] b, int off, int len) throws IOException;
}
