/*
 * Runs the emulated Bluetooth hub as one instance per process. It listens on TCP port 4000 on a
 * background thread and hands each accepted socket to a new ClientConnection, which adds itself to
 * the shared clients vector.
 */
package javax.bluetooth;

import emulator.LogFrame;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class BluetoothNetwork implements Runnable {
ServerSocket serverSocket = null;
Vector clients = new Vector();

protected BluetoothNetwork(int port) throws IOException {
serverSocket = new ServerSocket(port);
LogFrame.println("Bluetooth Network listening on port " + port);
new Thread(this).start();
}

static BluetoothNetwork instance;

public static void start() throws IOException {
if (instance == null) instance = new BluetoothNetwork(4000);
}

public void run() {
try {
while(true) {
Socket socket = serverSocket.accept();
new ClientConnection(this, socket);
}
} catch (Exception e) {
e.printStackTrace();
}
}
}
