/*
 * Emulated local Bluetooth device, created lazily as a singleton. On creation it connects to the
 * hub named by the bluetooth.network.host property on port 4000; if that fails, it starts a hub on
 * localhost and retries. It then builds its DeviceInfo and announces it by setting discoverable to
 * 0. Every later change to discoverability or service records resends the whole DeviceInfo through
 * sendRequest, which writes one object and blocks until one reply arrives on the same socket.
 */
package javax.bluetooth;

import emulator.LogFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.microedition.io.Connection;

public class LocalDevice {
public static final String kBluetoothNetworkHostProperty =
		"bluetooth.network.host";
public static final String kBluetoothFriendlyNameProperty =
		"bluetooth.friendlyname";
protected static LocalDevice instance;

protected DiscoveryAgent discoveryAgent;
protected Socket bluetoothNetworkSocket;
protected DeviceInfo deviceInfos;

private LocalDevice() {
// BluetoothNetwork.start creates a hub at most once per process, and the host property is pointed
// at localhost before the retry.
if(!connectToNetwork()) {
// create a network on localhost
try {
BluetoothNetwork.start();
} catch (java.io.IOException ioe) {
LogFrame.println("failed to create network on localhost");
ioe.printStackTrace();
}
System.setProperty(kBluetoothNetworkHostProperty, "localhost");
connectToNetwork();
}

discoveryAgent = new DiscoveryAgent(this);

// deviceInfos must exist before setDiscoverable runs, because that call writes into it and sends
// it.
deviceInfos = new DeviceInfo();
deviceInfos.friendlyName =
		System.getProperty(kBluetoothFriendlyNameProperty);
deviceInfos.bluetoothAddress = "1234567890AB";
deviceInfos.hostAddress =
		bluetoothNetworkSocket.getLocalAddress().getHostAddress();
deviceInfos.serviceRecords = new Hashtable();

try {
setDiscoverable(0);
} catch (Exception e) {
e.printStackTrace();
}
}

/**
 * The host property is read on each call, so the localhost value set by the constructor applies to
 * the retry. On failure the socket field keeps its previous value.
 */
protected boolean connectToNetwork() {
try {
LogFrame.println("Connecting to Bluetooth Network on " +
System.getProperty(kBluetoothNetworkHostProperty) + ":" + 4000);
bluetoothNetworkSocket = new Socket(System.getProperty(kBluetoothNetworkHostProperty), 4000);
} catch (java.io.IOException e) {
LogFrame.println("Connection failed");
return false;
}
LogFrame.println("Connected");
return true;
}

/**
 * Synchronized so that request and reply pairs from different threads don't interleave on the
 * shared socket. Each request opens a new ObjectOutputStream and each reply a new
 * ObjectInputStream, matching the hub, which opens fresh streams per message. The method returns
 * null if the reply names a class that can't be found.
 */
synchronized Object sendRequest(Object request) throws java.io.IOException {
new ObjectOutputStream(bluetoothNetworkSocket.getOutputStream()).writeObject(request);
try {
return openObjectInputStream(bluetoothNetworkSocket.getInputStream()).readObject();
} catch (ClassNotFoundException e) {
e.printStackTrace();
}
return null; // !! TODO: handle this
}

private static ObjectInputStream openObjectInputStream(InputStream in) throws IOException {
return new ObjectInputStream(in) {
// Only javax.bluetooth classes and the listed library types resolve; any other class name makes
// the read fail with InvalidClassException.
protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
String name = desc.getName();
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

/**
 * Records are keyed by service name, so a second record with the same name replaces the first.
 */
void addServiceRecord(ServiceRecordImpl serviceRecord) throws IOException {
deviceInfos.serviceRecords.put(serviceRecord.serviceName, serviceRecord);
sendRequest(deviceInfos);
}

void removeServiceRecord(ServiceRecordImpl serviceRecord) throws IOException {
deviceInfos.serviceRecords.remove(serviceRecord.serviceName);
sendRequest(deviceInfos);
}

public static LocalDevice getLocalDevice() throws BluetoothStateException {
if(instance == null) instance = new LocalDevice();
return instance;
}

public DiscoveryAgent getDiscoveryAgent(){
return discoveryAgent;
}

public String getFriendlyName() {
return deviceInfos.friendlyName;
}

public DeviceClass getDeviceClass() {
// Same fixed class value that the hub attaches to every device it matches.
return new DeviceClass(0x122204);
}

public boolean setDiscoverable(int d) throws BluetoothStateException {
// Accepted values are 0, GIAC, LIAC and 0x9E8B00 to 0x9E8B3F. The hub lists this device only for a
// query whose access code equals the stored value. A failed send is printed, and the method still
// returns true.
if(d == 0 ||
   d == DiscoveryAgent.GIAC ||
   d == DiscoveryAgent.LIAC ||
   (d >= 0x9E8B00 && d <= 0x9E8B3F)) {
deviceInfos.discoverable = d;
try {
sendRequest(deviceInfos);
} catch (Exception e) {
e.printStackTrace();
}
return true;
} else {
throw new IllegalArgumentException();
}
}

public static String getProperty(String s) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public int getDiscoverable() {
return deviceInfos.discoverable;
}

public String getBluetoothAddress() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public ServiceRecord getRecord(Connection conn) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public void updateRecord(ServiceRecord serviceRecord) throws ServiceRegistrationException {
throw new RuntimeException("Not Implemented! Used to compile Code");
}
}
