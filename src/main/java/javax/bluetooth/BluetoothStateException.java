/*
 * Exception type kept only so code compiles; both constructors throw a RuntimeException instead of
 * building the exception.
 */
package javax.bluetooth;

import java.io.IOException;

public class BluetoothStateException extends IOException {
public BluetoothStateException() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public BluetoothStateException(String s) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}
}
