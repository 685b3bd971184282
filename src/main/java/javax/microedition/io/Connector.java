/*
 * Opens a connection by testing the name's scheme prefix in a fixed order, and throws
 * ConnectionNotFoundException for any scheme it does not match.
 */
package javax.microedition.io;

import emulator.GLEmulator;

import java.io.IOException;
import java.net.Socket;

import javax.bluetooth.L2CAPConnectionImpl;
import javax.bluetooth.L2CAPConnectionNotifierImpl;

public class Connector {
    /**
     * The mode used when open is called without one; only HTTP connections receive it.
     */
    public static final int READ_WRITE = 3;

    public static Connection open(String name) throws IOException {
        return open(name, READ_WRITE);
    }

    public static Connection open(String name, int mode) throws IOException {
        if (name.startsWith("http://") || name.startsWith("https://")) {
            // MIDlet > Network Available (Ctrl+N) is off
            if (!GLEmulator.bNetworkAvailable) {
                throw new IOException("Network not available: " + name);
            }
            return new HttpConnectionImpl(name, mode);
        }
        if (name.startsWith("resource://")) {
            return new ResourceConnection(name);
        }
        if (name.startsWith("btl2cap://localhost:")) {
            // A service offered by this device, named by its name= parameter or else by its UUID.
            String params = name.substring("btl2cap://localhost:".length());
            int i = params.indexOf(";name=");
            return new L2CAPConnectionNotifierImpl((i < 0 ? params : params.substring(i + 6)).split(";")[0]);
        }
        if (name.startsWith("btl2cap://")) {
            // btl2cap://<host>:<port>, the URL of a service record of another device
            String address = name.substring("btl2cap://".length()).split(";")[0];
            // lastIndexOf keeps any earlier colons in the host, so host:5000;master=false gives
            // that host and port 5000; with no colon the substring throws, and a non-numeric port
            // throws NumberFormatException.
            int i = address.lastIndexOf(':');
            return new L2CAPConnectionImpl(new Socket(address.substring(0, i), Integer.parseInt(address.substring(i + 1))));
        }
        throw new ConnectionNotFoundException("Unsupported connection: " + name);
    }
}
