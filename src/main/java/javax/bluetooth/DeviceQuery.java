package javax.bluetooth;

import java.io.Serializable;
import java.util.Vector;

// Used for communication with server
class DeviceQuery implements Serializable {
/**
 * The server appends to devices and deviceClasses in step, one entry each per match, and sends the
 * query back.
 */
int accessCode;
Vector devices;
Vector deviceClasses;
}
