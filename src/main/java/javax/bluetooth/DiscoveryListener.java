/*
 * Callbacks from DiscoveryAgent: each device found, then inquiryCompleted; or one
 * servicesDiscovered batch, then serviceSearchCompleted, both with the search id.
 */
package javax.bluetooth;

public interface DiscoveryListener {
int INQUIRY_COMPLETED = 0x00;
int SERVICE_SEARCH_COMPLETED = 0x01;

void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

void servicesDiscovered(int transID, ServiceRecord[] servRecord);

void serviceSearchCompleted(int transID, int respCode);

void inquiryCompleted(int discType);
}
