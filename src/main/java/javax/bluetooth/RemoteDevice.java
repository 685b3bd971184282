/*
 * Another device on the network, a thin handle on its DeviceInfo; getFriendlyName ignores
 * alwaysAsk and returns the name it holds.
 */
package javax.bluetooth;

import java.io.Serializable;

/**
 * Travels to the devices in DeviceQuery replies, so it only holds classes the readers accept.
 */
public class RemoteDevice implements Serializable {
DeviceInfo deviceInfo;

RemoteDevice(DeviceInfo deviceInfo) {
this.deviceInfo = deviceInfo;
}

public String getFriendlyName(boolean alwaysAsk) throws java.io.IOException {
return deviceInfo.friendlyName;
}
}
