/*
 * Each call starts a worker thread and returns at once, so listener callbacks always arrive off
 * the caller's thread. Inquiry replies carry devices and their classes as two vectors matched by
 * index.
 */
package javax.bluetooth;

import java.util.Vector;

/**
 * Finds the devices of the Bluetooth network by a DeviceQuery to the server, and their services
 * from the records each device's DeviceInfo carries.
 */
public class DiscoveryAgent {
public static final int GIAC = 0x9E8B33;
public static final int LIAC = 0x9E8B00;

LocalDevice localDevice;
/**
 * Last search id handed out; the first search gets 1.
 */
int transID;

DiscoveryAgent(LocalDevice localDevice) {
this.localDevice = localDevice;
}

/**
 * Returns at once; the listener hears of each device found, then of the end, on a thread of its own.
 */
public boolean startInquiry(int accessCode, final DiscoveryListener listener) throws BluetoothStateException {
final DeviceQuery deviceQuery = new DeviceQuery();
deviceQuery.accessCode = accessCode;
deviceQuery.devices = new Vector();
deviceQuery.deviceClasses = new Vector();
new Thread() {
public void run() {
try {
// Blocks this worker thread until the reply comes; the reply is a separate query object from the
// one sent.
DeviceQuery reply = (DeviceQuery)localDevice.sendRequest(deviceQuery);
for (int i = 0; i < reply.devices.size(); i++)
listener.deviceDiscovered((RemoteDevice)reply.devices.get(i), (DeviceClass)reply.deviceClasses.get(i));
listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
} catch (Exception e) {
e.printStackTrace();
}
}
}.start();
// Always true, as the inquiry has only been started on its own thread.
return true;
}

/**
 * Records are kept by service name, so every record of the device is handed over.
 */
public int searchServices(int[] attrSet, UUID[] uuidSet, final RemoteDevice btDev, final DiscoveryListener listener) throws BluetoothStateException {
// The listener gets this same id in both callbacks, matching them to the returned value.
final int id = ++transID;
new Thread() {
public void run() {
listener.servicesDiscovered(id, (ServiceRecord[])btDev.deviceInfo.serviceRecords.values().toArray(new ServiceRecord[0]));
listener.serviceSearchCompleted(id, DiscoveryListener.SERVICE_SEARCH_COMPLETED);
}
}.start();
return id;
}
}
