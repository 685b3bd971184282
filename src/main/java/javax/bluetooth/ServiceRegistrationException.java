/*
 * Exception type kept only so code compiles; both constructors throw a RuntimeException instead of
 * building the exception.
 */
package javax.bluetooth;

import java.io.IOException;

public class ServiceRegistrationException extends IOException {
public ServiceRegistrationException() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public ServiceRegistrationException(String s) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}
}
