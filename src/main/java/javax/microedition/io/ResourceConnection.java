package javax.microedition.io;

import emulator.GLEmulator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceConnection implements InputConnection {
    String path;

    ResourceConnection(String name) {
        path = name.substring("resource://".length());
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public InputStream openInputStream() throws IOException {
        return GLEmulator.getResourceAsStream(path);
    }

    public void close() {
        // Do nothing
    }
}
