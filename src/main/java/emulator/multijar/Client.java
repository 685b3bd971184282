/*
 * Connects to a server on the local host and runs one side of a lockstep frame exchange.
 * sendFrameSync replays the current FrameSync's macro, sends a FrameResult carrying its frame
 * counter, then blocks until the next FrameSync arrives and installs it globally. waitForSync does
 * only the blocking read, to obtain a sync without replaying anything first.
 */
package emulator.multijar;

import emulator.GLEmulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Client{
  Socket socket;
  InputStream input;
  OutputStream output;
  Object sendLock=new Object();
  Object recvLock=new Object();
  int frameCount=0;

  /**
   * Records the step sendFrameSync reached: 0 before replay, 1 after replay, 2 after sending the
   * result, 3 after the next sync arrived.
   */
  int status=0;


  public Client(int serverPort) throws IOException{
    System.out.println("connecting to server...");
    socket=new Socket("127.0.0.1", serverPort);
    socket.setTcpNoDelay(true);
    input=socket.getInputStream();
    output=socket.getOutputStream();
  }

  public synchronized void sendFrameSync(){
    try {
      status=0;
      FrameSync frameSync=GLEmulator.getFrameSync();
      frameSync.macro.execute();
      status=1;
      FrameResult result=new FrameResult();
      result.frameCount=frameCount++;
      // Each message gets a fresh ObjectOutputStream and so its own stream header; the server
      // likewise opens a new ObjectInputStream per result, so both sides must keep this
      // one-stream-per-object pairing.
      new ObjectOutputStream(output).writeObject(result);
      status=2;
      getFrameSync();
      status=3;
    }catch(IOException ex) {
      ex.printStackTrace();
      System.exit(-1);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  public void waitForSync(){
    getFrameSync();
  }

  protected void getFrameSync(){
    try {
      GLEmulator.setFrameSync((FrameSync)new ObjectInputStream(input).
                                                            readUnshared());
      // Resetting the read index makes later getServerTime calls return the recorded times from
      // the first one.
      GLEmulator.getFrameSync().timeAccessIndex=0;

      // frameCount was incremented when the result was sent, so after sending result 0 the counter
      // is 1 and the next sync is expected to carry id 1.
      if (GLEmulator.getFrameSync().id!=frameCount) {
        System.out.println("Out of sync: id="+
                          GLEmulator.getFrameSync().id+
                          " frameCount="+frameCount);
      }
    }catch(IOException ex){
      ex.printStackTrace();
      System.exit(-1);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
