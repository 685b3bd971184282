/*
 * Sends and receives lock different streams, so a send and a receive may run together, while two
 * sends or two receives never interleave their bytes.
 */
package javax.bluetooth;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One end of a connection between two devices, over the accepted or the connected socket. Each
 * packet is sent as its length and its bytes, so receive gets whole packets as L2CAP does.
 */
public class L2CAPConnectionImpl implements L2CAPConnection {
Socket socket;
DataInputStream in;
DataOutputStream out;

public L2CAPConnectionImpl(Socket socket) throws IOException {
this.socket = socket;
in = new DataInputStream(socket.getInputStream());
// Buffered so each packet leaves in the single flush at the end of send.
out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
}

public void send(byte[] data) throws IOException {
synchronized (out) {
// A 5-byte packet goes out as 9 bytes: the int 5 as four big-endian bytes, then the data.
out.writeInt(data.length);
out.write(data);
out.flush();
}
}

/**
 * Blocks for the next packet; the part that does not fit inBuf is dropped.
 */
public int receive(byte[] inBuf) throws IOException {
byte[] packet;
synchronized (in) {
// A negative length read from the stream makes the array allocation throw.
packet = new byte[in.readInt()];
in.readFully(packet);
}
int length = Math.min(packet.length, inBuf.length);
System.arraycopy(packet, 0, inBuf, 0, length);
return length;
}

public boolean ready() throws IOException {
// True as soon as any byte is waiting, even part of a length, so receive may still block.
return in.available() > 0;
}

public void close() throws IOException {
socket.close();
}
}
