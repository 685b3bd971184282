/*
 * A packet connection: whole packets are sent and received, and ready tells whether input is
 * waiting.
 */
package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface L2CAPConnection extends Connection {
void send(byte[] data) throws IOException;

int receive(byte[] inBuf) throws IOException;

boolean ready() throws IOException;
}
