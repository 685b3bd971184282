/*
 * Serializable class word read through unshifted masks: for 0x122204, service 0x122000, major
 * 0x200, minor 0x4.
 */
package javax.bluetooth;

import java.io.Serializable;

public class DeviceClass implements Serializable {
public DeviceClass(int classes) {
this.bits = classes;
}

public int getServiceClasses() { return bits & 0xFFF000; }
public int getMajorDeviceClass() { return bits & 0xFF0; }
public int getMinorDeviceClass() { return bits & 0xF; }

int bits;
}
