package javax.bluetooth;

public class DiscoveryAgent {
DiscoveryAgent(LocalDevice localDevice) {
}
}
