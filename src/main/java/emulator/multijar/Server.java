package emulator.multijar;

import emulator.GLEmulator;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class Server{
  Vector clients;
  ServerSocket serverSocket;
  Vector pendingClients;
  int frameNumber=0;

  public Server(int serverPort) throws IOException {
      clients = new Vector();
      pendingClients = new Vector();
      serverSocket = new ServerSocket(serverPort);
      Thread tWaitConnections = new Thread(new Runnable() {
        public void run() {
          for (int i = 0; i < GLEmulator.waitClientCount; i++) {
            try {
              Socket socket = serverSocket.accept();
              Server$ClientConnection connection = new Server$ClientConnection(Server.this, socket);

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

  public void closeClients(){
    Enumeration e=clients.elements();
    while(e.hasMoreElements()){
      try{
        Server$ClientConnection connection=(Server$ClientConnection)e.nextElement();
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
        pendingClients.clear();
        pendingClients.addAll(clients);
      }

      Enumeration e = clients.elements();
      while (e.hasMoreElements()) {
        Server$ClientConnection connection = (Server$ClientConnection) e.nextElement();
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
              Server$ClientConnection cc=(Server$ClientConnection)pendingClients.get(i);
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
        Server$ClientConnection connection = (Server$ClientConnection) e.nextElement();
        if (frameNumber != connection.frameResult.frameCount) {
          System.out.println(connection + " is out of sync..." + connection.frameResult.frameCount);
        }
      }
      System.out.println("Done.");
      frameNumber++;
      GLEmulator.setFrameSync(new FrameSync());

  }
}
