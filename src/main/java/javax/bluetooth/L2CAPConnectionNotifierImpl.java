/*
 * Offers an L2CAP service over TCP. Building it opens a server socket on a system-chosen port and
 * registers a service record under the given name with the local device. Each acceptAndOpen call
 * waits for one connection, and close unregisters the record and then closes the socket.
 */
package javax.bluetooth;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class L2CAPConnectionNotifierImpl implements L2CAPConnectionNotifier {
protected ServerSocket serverSocket = new ServerSocket(0);
protected ServiceRecordImpl serviceRecord;

public L2CAPConnectionNotifierImpl(String serviceName) throws IOException {
LocalDevice localDevice = LocalDevice.getLocalDevice();
serviceRecord = new ServiceRecordImpl(serviceName,
localDevice.deviceInfos, serverSocket.getLocalPort());
localDevice.addServiceRecord(serviceRecord);
}

public L2CAPConnection acceptAndOpen() throws IOException {
Socket socket = serverSocket.accept();
return new L2CAPConnectionImpl(socket);
}

public void close() throws IOException {
LocalDevice.getLocalDevice().removeServiceRecord(serviceRecord);
serverSocket.close();
}
}
