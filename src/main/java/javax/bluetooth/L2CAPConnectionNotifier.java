/*
 * Server end of a service opened through Connector; acceptAndOpen yields an L2CAPConnection for a
 * client.
 */
package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface L2CAPConnectionNotifier extends Connection {
L2CAPConnection acceptAndOpen() throws IOException;
}
