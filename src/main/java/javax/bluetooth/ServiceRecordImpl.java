/*
 * Serializable service record tying a service name to the owning device's DeviceInfo and the port
 * of its server socket. Only getHostDevice and getConnectionURL are implemented; every other
 * method throws.
 */
package javax.bluetooth;

import java.io.IOException;
import java.io.Serializable;

// Used for communication with server
class ServiceRecordImpl implements ServiceRecord, Serializable {
int port;
String serviceName;
DeviceInfo deviceInfo;

ServiceRecordImpl(String serviceName, DeviceInfo deviceInfo, int port) {
this.serviceName = serviceName;
this.deviceInfo = deviceInfo;
this.port = port;
}

public DataElement getAttributeValue(int i) {
throw new RuntimeException("Not implemented");
}

public RemoteDevice getHostDevice() {
return new RemoteDevice(deviceInfo);
}

public int [] getAttributeIDs(){
throw new RuntimeException("Not implemented");
}

public boolean populateRecord(int[] attrIDs) throws IOException{
throw new RuntimeException("Not implemented");
}

public String getConnectionURL(int reqAuthenticate, boolean reqEncrypt){
// !! TODO: include authentication and encryption
return "btl2cap://" + deviceInfo.hostAddress + ":" + port;
}

public void setDeviceServiceClasses(int deviceServiceClasses) {
throw new RuntimeException("Not implemented");
}

public boolean setAttributeValue(int attrID, DataElement data){
throw new RuntimeException("Not implemented");
}
}
