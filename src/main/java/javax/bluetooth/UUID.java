/*
 * Keeps the given string as it is; shortUUID is ignored.
 */
package javax.bluetooth;

/**
 * Services are found by device, not by UUID, so the value is only kept.
 */
public class UUID {
String uuid;

public UUID(String uuidValue, boolean shortUUID) {
uuid = uuidValue;
}
}
