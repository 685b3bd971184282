/*
 * Serializable device description that LocalDevice sends to the network hub.
 */
package javax.bluetooth;

import java.io.Serializable;
import java.util.Hashtable;

class DeviceInfo implements Serializable {
String friendlyName;
String bluetoothAddress;
String hostAddress;
int discoverable;
Hashtable serviceRecords;
}
