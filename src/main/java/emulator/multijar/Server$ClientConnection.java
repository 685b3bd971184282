package emulator.multijar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Server$ClientConnection implements Runnable{
  protected FrameSync frameSync;
  protected Socket socket;
  protected InputStream in;
  protected OutputStream out;
  public FrameResult frameResult;
  protected Object sendSync;
  protected Object recvSync;

  protected int status;

  private final Server server;

  public Server$ClientConnection(Server server,Socket socket) throws IOException {
    this.server=server;
    sendSync=new Object();
    recvSync=new Object();

    this.socket = socket;
    this.socket.setTcpNoDelay(true);

    out = socket.getOutputStream();
    in = socket.getInputStream();
    Thread t = new Thread(this);
    t.start();
  }

  public void sendFrameSync(FrameSync frameSync) {
    synchronized (sendSync) {
      this.frameSync = frameSync;
    }
  }

  public void run() {
    try {
      FrameSync fs = null;
      while (true) {
        status = 0;

        // wait for a new frame sync and send it to the client
        while (true) {
          synchronized (sendSync) {
            status = 1;
            if (fs != frameSync) {
              status = 2;
              fs = frameSync;
              new ObjectOutputStream(out).writeUnshared(frameSync);
              out.flush();
              break;
            }
          }
          Thread.sleep(10);
        }
        status = 3;
        frameResult=(FrameResult)openResultStream().readObject();
        status = 4;
        synchronized(server.pendingClients) {
          server.pendingClients.remove(this);
        }
        Thread.yield();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      System.exit(-1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private ObjectInputStream openResultStream() throws IOException {
    return new ObjectInputStream(in) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!FrameResult.class.getName().equals(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "unexpected class in frame result");
        }
        return super.resolveClass(desc);
      }
    };
  }
}
