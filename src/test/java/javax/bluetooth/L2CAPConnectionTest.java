/*
 * Tests the emulated Bluetooth stack, where devices meet through a hub found at 127.0.0.1. This
 * JVM acts as device "A". The first test starts device "B" in a second JVM, which runs this
 * class's main, and checks that B can find A, find A's service, connect and exchange one packet
 * each way. The parent reads B's results from its printed output. Other tests check that an
 * inquiry leaves out a hub client that never sent its device info, and that L2CAP packets keep
 * their bounds and are cut to the receiver's buffer.
 */
package javax.bluetooth;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

public class L2CAPConnectionTest {

    /** The second device, in its own JVM: joins the hub, finds the discoverable device and its service, connects, sends, prints the reply. */
    public static void main(String[] args) throws Exception {
        // The listener adds devices first and then service records, so index 0 is A and index 1 is
        // A's service record; this relies on exactly one device and one record being reported.
        final Vector found = new Vector();
        // The callbacks that end a search are synchronized and call notify; the caller holds the
        // same monitor from before starting a search until wait releases it, so an early
        // completion cannot notify before anyone waits.
        DiscoveryListener listener = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) { found.add(btDevice); }
            public void servicesDiscovered(int transID, ServiceRecord[] servRecord) { found.add(servRecord[0]); }
            public synchronized void serviceSearchCompleted(int transID, int respCode) { notify(); }
            public synchronized void inquiryCompleted(int discType) { notify(); }
        };
        // The hub host and the name "B" come from the -D options the parent passes on this JVM's
        // command line.
        DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        synchronized (listener) {
            agent.startInquiry(DiscoveryAgent.GIAC, listener);
            listener.wait();
        }
        // this device is not discoverable, so only A is found
        System.out.println("found: " + found.size() + " " + ((RemoteDevice) found.get(0)).getFriendlyName(false));
        synchronized (listener) {
            // A null attribute set requests only the default attributes; the UUID is the one the
            // parent's server URL registers.
            agent.searchServices(null, new UUID[] {new UUID("3B9FA89520078C303355AAA694238F08", false)}, (RemoteDevice) found.get(0), listener);
            listener.wait();
        }
        // Security mode 0 with master false yields the btl2cap URL that connects to the parent's
        // notifier.
        L2CAPConnection c = (L2CAPConnection) Connector.open(((ServiceRecord) found.get(1)).getConnectionURL(0, false));
        c.send("ping from B".getBytes());
        byte[] buf = new byte[100];
        // receive blocks until A sends its reply and returns that packet's length.
        System.out.println("got: " + new String(buf, 0, c.receive(buf)));
        c.close();
        // Exiting ends this process's output, so the parent's read loop reaches end of stream and
        // can finish.
        System.exit(0);
    }

    @BeforeClass
    public static void device() {
        // the hub is looked for on this machine; the first device that finds none starts it
        System.setProperty(LocalDevice.kBluetoothNetworkHostProperty, "127.0.0.1");
        System.setProperty(LocalDevice.kBluetoothFriendlyNameProperty, "A");
    }

    @Test(timeout = 30000)
    public void twoDevicesMeetOnTheHubAndExchangePackets() throws Exception {
        // The notifier is opened before B starts, and name=chat registers its record under the key
        // "chat", which is checked after the connection is closed.
        L2CAPConnectionNotifierImpl server = (L2CAPConnectionNotifierImpl) Connector.open("btl2cap://localhost:3B9FA89520078C303355AAA694238F08;name=chat");
        // A must be discoverable for B's inquiry to find it.
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);

        // The child uses the same Java executable and classpath and the same hub host, with the
        // name B; because this class is its main class, B runs main. Stderr is merged so one
        // reader drains everything the child prints.
        Process b = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-D" + LocalDevice.kBluetoothNetworkHostProperty + "=" + System.getProperty(LocalDevice.kBluetoothNetworkHostProperty),
                "-D" + LocalDevice.kBluetoothFriendlyNameProperty + "=B",
                getClass().getName()).redirectErrorStream(true).start();
        try {
            // Blocks until B connects; the 30-second test timeout bounds the wait.
            L2CAPConnection c = server.acceptAndOpen();
            byte[] buf = new byte[100];
            assertEquals("ping from B", new String(buf, 0, c.receive(buf)));
            // B registered with the hub before it connected, and waits for the reply
            Vector names = new Vector();
            // Vector methods lock the vector itself, so holding its monitor keeps hub threads from
            // changing the list during the loop.
            synchronized (BluetoothNetwork.instance.clients) {
                for (int i = 0; i < BluetoothNetwork.instance.clients.size(); i++)
                    names.add(((ClientConnection) BluetoothNetwork.instance.clients.get(i)).deviceInfo.friendlyName);
            }
            assertTrue(names.toString(), names.contains("A") && names.contains("B"));
            c.send("pong from A".getBytes());

            BufferedReader out = new BufferedReader(new InputStreamReader(b.getInputStream()));
            String line, found = null, got = null;
            // Reads until B exits and keeps the last line with each prefix.
            while ((line = out.readLine()) != null)
                if (line.startsWith("found: "))
                    found = line;
                else if (line.startsWith("got: "))
                    got = line;
            assertEquals("found: 1 A", found);
            assertEquals("got: pong from A", got);
        } finally {
            // Kills B even when an assertion above fails, so no stray JVM stays connected to the
            // hub.
            b.destroy();
        }

        // The record stays registered while the notifier is open and is removed by close.
        assertTrue(LocalDevice.getLocalDevice().deviceInfos.serviceRecords.containsKey("chat"));
        server.close();
        assertFalse(LocalDevice.getLocalDevice().deviceInfos.serviceRecords.containsKey("chat"));
    }

    @Test(timeout = 30000)
    public void anInquiryLeavesOutADeviceThatHasNotSentItsInfo() throws Exception {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        Vector clients = BluetoothNetwork.instance.clients;
        int joined = clients.size();
        // A raw socket to hub port 4000 joins as a client but never sends device info; the loop
        // waits until the hub has counted it.
        Socket silent = new Socket("127.0.0.1", 4000);
        while (clients.size() == joined) Thread.sleep(10);

        // Names are collected in callback order with "completed" last, so the expected list shows
        // the silent client was left out and that A alone was reported before completion.
        final Vector found = new Vector();
        DiscoveryListener listener = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) { found.add(btDevice.deviceInfo.friendlyName); }
            public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {}
            public void serviceSearchCompleted(int transID, int respCode) {}
            public synchronized void inquiryCompleted(int discType) { found.add("completed"); notify(); }
        };
        synchronized (listener) {
            LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener);
            listener.wait();
        }
        assertEquals("[A, completed]", found.toString());
        // Waiting until the hub drops the silent client restores the client count for later tests.
        silent.close();
        while (clients.size() > joined) Thread.sleep(10);
    }

    @Test(timeout = 30000)
    public void packetsKeepTheirBoundsAndAreCutToTheBuffer() throws Exception {
        // no name= parameter: the service is registered under its UUID
        L2CAPConnectionNotifierImpl server = (L2CAPConnectionNotifierImpl) Connector.open("btl2cap://localhost:1101;ReceiveMTU=512");
        // Without a name= parameter the record is keyed by the UUID string "1101".
        assertTrue(LocalDevice.getLocalDevice().deviceInfos.serviceRecords.containsKey("1101"));
        // Client and server run in the same JVM; the client opens through the record's own URL
        // before acceptAndOpen is called.
        L2CAPConnection client = (L2CAPConnection) Connector.open(server.serviceRecord.getConnectionURL(0, false));
        L2CAPConnection accepted = server.acceptAndOpen();

        // Two separate packets: with a 3-byte buffer the first receive returns 3 and drops 4 and
        // 5. The second receive returns the 2-byte packet {6,7}, not the leftover bytes, so
        // packets neither merge nor split.
        client.send(new byte[] {1, 2, 3, 4, 5});
        client.send(new byte[] {6, 7});
        byte[] buf = new byte[3];
        assertEquals(3, accepted.receive(buf));
        assertArrayEquals(new byte[] {1, 2, 3}, buf);
        assertEquals(2, accepted.receive(buf));
        assertEquals(6, buf[0]);
        assertFalse(accepted.ready());
        client.close();
        accepted.close();
        server.close();
    }
}
