/*
 * Runs the server side of the lockstep exchange. A background thread accepts exactly
 * waitClientCount connections and wraps each in a ClientConnection, whose own thread ships
 * FrameSync objects and reads FrameResult replies. sendFrameSync executes the current macro, hands
 * the same FrameSync to every connection, and fills pendingClients. It then polls until every
 * connection thread has removed itself after replying, checks the frame counts and installs a
 * fresh FrameSync for the next frame. pendingClients is shared between the frame thread and all
 * connection threads and is only touched under its own lock.
 */
package emulator.multijar;

import emulator.GLEmulator;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class Server{
  /**
   * Filled by the accept thread and read by the frame thread; additions and the count are done
   * under its lock.
   */
  Vector clients;
  ServerSocket serverSocket;
  /**
   * Connections that have not yet answered the current frame; the frame thread refills it and each
   * connection thread removes itself on reply.
   */
  Vector pendingClients;
  int frameNumber=0;

  public Server(int serverPort) throws IOException {
      clients = new Vector();
      pendingClients = new Vector();
      serverSocket = new ServerSocket(serverPort);
      Thread tWaitConnections = new Thread(new Runnable() {
        public void run() {
          // A failed accept still uses up an iteration, so at most waitClientCount connections are
          // made before the listening socket is closed.
          for (int i = 0; i < GLEmulator.waitClientCount; i++) {
            try {
              Socket socket = serverSocket.accept();
              ClientConnection connection = new ClientConnection(Server.this, socket);

              System.out.println("client connected ");
              synchronized(clients){
                clients.add(connection);
              }
            } catch (IOException ex) {
              ex.printStackTrace();
            }
          }
          try {
            serverSocket.close();
          }catch(IOException ex){
            ex.printStackTrace();
          }
        }
      });
      tWaitConnections.start();
  }

  public Vector getClients(){
    return clients;
  }

  public int getClientCount() {
    synchronized (clients) {
      return clients.size();
    }
  }

  /**
   * Blocks the caller, polling every 100 ms, until count connections exist, with a centred dialog
   * shown meanwhile; on a 1920x1080 screen the 300x80 dialog lands at (810, 500). An interrupt
   * ends the wait early.
   */
  public void waitForClientConnections(int count){
    System.out.println("Waiting "+count+" clients to connect on port "+serverSocket.getLocalPort());
    JDialog dlg=new JDialog();
    dlg.getContentPane().add(new JLabel("Please wait..."));
    dlg.setSize(300,80);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    dlg.setLocation((d.width-dlg.getWidth())/2,(d.height-dlg.getHeight())/2);
    dlg.setTitle("Multi Jar");
    dlg.show();

    try{
    while(getClientCount()<count){
        Thread.sleep(100);
    }
      System.out.println("All clients connected.");
    }catch(Exception ex){
    }
    dlg.dispose();
  }

  /**
   * Errors are swallowed per socket so one failed close does not stop the others.
   */
  public void closeClients(){
    Enumeration e=clients.elements();
    while(e.hasMoreElements()){
      try{
        ClientConnection connection=(ClientConnection)e.nextElement();
        connection.socket.close();
      }catch(Exception ex){
      }
    }
  }

  public synchronized void sendFrameSync() {
      System.out.println("Server.sendFrameSync");
      FrameSync frameSync = GLEmulator.getFrameSync();

      frameSync.macro.execute();
      synchronized (pendingClients) {
        // The pending set is filled before any connection sees the new sync, so a fast reply
        // cannot try to remove itself before it was added.
        pendingClients.clear();
        pendingClients.addAll(clients);
      }

      Enumeration e = clients.elements();
      while (e.hasMoreElements()) {
        ClientConnection connection = (ClientConnection) e.nextElement();
        // Only stores the reference; the connection's own thread notices the change and does the
        // write.
        connection.sendFrameSync(frameSync);
      }

      try {
        // wait until every client has answered this frame, printing their states meanwhile
        while (true) {
          synchronized (pendingClients) {
            if (pendingClients.size() == 0)
              break;
            System.out.print(frameNumber + " {");
            for (int i = 0; i < pendingClients.size(); i++) {
              ClientConnection cc=(ClientConnection)pendingClients.get(i);
              System.out.print(cc.status);
              if (cc.frameResult != null) {
                System.out.print(" ");
                System.out.print(cc.frameResult.frameCount);
              }
              System.out.print(", ");

            }
            System.out.print("} ");
          }
          Thread.sleep(10);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      System.out.println("End of frame " + frameNumber);
      e = clients.elements();
      while (e.hasMoreElements()) {
        ClientConnection connection = (ClientConnection) e.nextElement();
        // Every connection has answered by now, so frameResult is set; on the first frame both
        // frameNumber and the client's counter are 0.
        if (frameNumber != connection.frameResult.frameCount) {
          System.out.println(connection + " is out of sync..." + connection.frameResult.frameCount);
        }
      }
      System.out.println("Done.");
      frameNumber++;
      // The new FrameSync takes the next id, which matches the client's already incremented frame
      // count.
      GLEmulator.setFrameSync(new FrameSync());

  }

  /**
   * Per-client worker: its thread waits until the frameSync reference changes, sends that sync,
   * reads one FrameResult, then leaves the server's pending set, and repeats.
   */
  public static class ClientConnection implements Runnable{
    protected FrameSync frameSync;
    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;
    public FrameResult frameResult;
    protected Object sendSync;
    protected Object recvSync;

    /**
     * 0 at loop start, 1 checking for a new sync, 2 writing it, 3 waiting for the result, 4 result
     * received; printed by the server while it waits.
     */
    protected int status;

    private final Server server;

    public ClientConnection(Server server,Socket socket) throws IOException {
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
              // The check is by reference, so each distinct FrameSync object is sent once; handing
              // over the same object again sends nothing.
              if (fs != frameSync) {
                status = 2;
                fs = frameSync;
                // A fresh stream and writeUnshared per sync pair with the client's new
                // ObjectInputStream and readUnshared per message.
                new ObjectOutputStream(out).writeUnshared(frameSync);
                out.flush();
                break;
              }
            }
            Thread.sleep(10);
          }
          status = 3;
          // Blocks until this client's result arrives.
          frameResult=(FrameResult)openResultStream().readObject();
          status = 4;
          synchronized(server.pendingClients) {
            server.pendingClients.remove(this);
          }
          Thread.yield();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        // Any I/O failure on one connection ends the whole process.
        System.exit(-1);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    private ObjectInputStream openResultStream() throws IOException {
      return new ObjectInputStream(in) {
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // Only the FrameResult class name is resolved; any other class raises
          // InvalidClassException, which is an IOException and so reaches run's handler and exits
          // the process.
          if (!FrameResult.class.getName().equals(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "unexpected class in frame result");
          }
          return super.resolveClass(desc);
        }
      };
    }
  }
}
