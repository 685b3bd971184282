/*
 * Abstract media source with a content type, a connect/disconnect and start/stop life cycle, and
 * the SourceStreams it supplies; the constructor's locator is not stored.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

/**
 * Supplied by the game; Manager.createPlayer(DataSource) plays the first of its streams.
 */
public abstract class DataSource {
    public DataSource(String locator) {
    }

    public abstract String getContentType();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    public abstract SourceStream[] getStreams();
}
