package javax.bluetooth;

import emulator.LogFrame;

import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;

/**
 * Serves one connected device: it stores the device's DeviceInfo and answers DeviceQuery requests
 * against all connected clients.
 */
class ClientConnection implements Runnable {
Socket socket;
DeviceInfo deviceInfo;
private final BluetoothNetwork network;

ClientConnection(BluetoothNetwork network, Socket socket) {
this.network = network;
LogFrame.println("Bluetooth Network: new device connected");
deviceInfo = null;
this.socket = socket;
new Thread(this).start();
}

public void run(){
// The client list is shared with every connection thread, so each access locks it.
synchronized (network.clients) {
network.clients.add(this);
}
try {
InputStream inputStream = socket.getInputStream();
OutputStream outputStream = socket.getOutputStream();
while(true) {
// read request
Object request = openObjectInputStream(inputStream).readObject();

// update device infos
if (request instanceof DeviceInfo) {
// The latest DeviceInfo replaces the previous one, and queries from other devices see it from now
// on.
deviceInfo = (DeviceInfo)request;
// send reply
new ObjectOutputStream(outputStream).writeObject(new Integer(0)); // no error to client

// query devices
} else if(request instanceof DeviceQuery) {
DeviceQuery deviceQuery = (DeviceQuery)request;
synchronized (network.clients) {
LogFrame.println("list network devices for accessCode=" + deviceQuery.accessCode);
LogFrame.println("network device count: " + network.clients.size());

// A device matches when its discoverable value equals the query's access code; the querying device
// can match itself. A device that has not yet sent its DeviceInfo is left out.
Enumeration enumeration = network.clients.elements();
while (enumeration.hasMoreElements()) {
ClientConnection client = (ClientConnection)enumeration.nextElement();
if (client.deviceInfo == null) continue;
LogFrame.println("\taccessCode: " + client.deviceInfo.discoverable);
if (client.deviceInfo.discoverable == deviceQuery.accessCode) {
deviceQuery.devices.add(new RemoteDevice(client.deviceInfo));
deviceQuery.deviceClasses.add(new DeviceClass(0x122204));
}
}
}
LogFrame.println("matched device count: " + deviceQuery.devices.size());

// send reply
new ObjectOutputStream(outputStream).writeObject(deviceQuery);
}
}
} catch (IOException ioe) {
// An IOException, including end of stream or a rejected class, counts as the device leaving.
LogFrame.println("device disconnected from network");
} catch (Exception e) {
e.printStackTrace();
}
// This runs after any exit from the loop, so a departed device no longer shows up in queries and
// its socket is closed.
synchronized (network.clients) {
network.clients.remove(this);
}
try {
socket.close();
} catch (IOException e) {}
}

/**
 * Each request needs a fresh stream because the peer writes every object with a new
 * ObjectOutputStream header.
 */
private static ObjectInputStream openObjectInputStream(InputStream in) throws IOException {
return new ObjectInputStream(in) {
protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
String name = desc.getName();
// Only these classes may be deserialized; any other class fails the read and ends this connection.
if (!name.startsWith("javax.bluetooth.") &&
    !name.equals("java.lang.String") &&
    !name.equals("java.lang.Integer") &&
    !name.equals("java.lang.Number") &&
    !name.equals("java.util.Vector") &&
    !name.equals("java.util.Hashtable") &&
    !name.equals("[Ljava.lang.Object;"))
throw new InvalidClassException(name, "class not allowed");
return super.resolveClass(desc);
}
};
}
}
