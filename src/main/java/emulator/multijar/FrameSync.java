/*
 * Serializable per-frame record carrying a macro to replay and up to 50 virtual-time readings.
 * updateServerTime stores each reading and counts it. getServerTime returns the stored readings in
 * the same order, from timeAccessIndex, which the client resets after receiving a sync. Both sides
 * then see identical times. Past the 50 slots, both extrapolate from the last stored value in
 * steps of 20 instead of storing anything.
 */
package emulator.multijar;

import emulator.GLEmulator;
import emulator.Macro;

import java.io.Serializable;

public class FrameSync implements Serializable {
  static int idCounter=0;
  /**
   * The id comes from a static counter, so ids rise by one per FrameSync created in the same JVM;
   * the client compares it with its frame count.
   */
  int id=idCounter++;
  long startTime=System.currentTimeMillis();
  long [] timeAccesses=new long[50];
  int timeAccessCount=0;
  int timeAccessIndex=0;
  public Macro macro;

  public FrameSync(){
    macro=Macro.createMultiJarMacro();
  }

  public long updateServerTime() {
    timeAccessCount++;
    if (timeAccessIndex >= timeAccesses.length) {
      // Example with 50 slots: index 50 returns the last stored time plus 0, index 51 plus 20,
      // index 52 plus 40.
      return timeAccesses[timeAccesses.length - 1] +
      20 * (timeAccessIndex++ - timeAccesses.length);
    }
    timeAccesses[timeAccessIndex++] = GLEmulator.getVirtualTime();

    return timeAccesses[timeAccessIndex - 1];
  }

  public long getServerTime(){
    // A read index ahead of the stored count means more times were read back than were recorded
    // for this frame.
    if(timeAccessIndex>timeAccessCount){
      System.out.println("ERROR: getServerTime() timeAccessIndex > timeAccessCount: "+timeAccessIndex+" > "+timeAccessCount);
      Thread.dumpStack();
    }

    if (timeAccessIndex >= timeAccesses.length) {
      return timeAccesses[timeAccesses.length - 1] +
      20 * (timeAccessIndex++ - timeAccesses.length);
    }
    return timeAccesses[timeAccessIndex++];
  }

  public void update(){
    macro.execute();
  }

  public long getTimeAccessIndex(){
    return timeAccessIndex;
  }

  public String toString(){
    String s=" id="+id+"\n";
    for(int i=0;i<timeAccesses.length; i++){
      s+="timeAccess["+i+"]="+timeAccesses[i]+"\n";
    }

    s+="macro:\n";
    for(int i=0;i<macro.events.size(); i++){
      s+=macro.events.get(i);
    }
    return s;
  }
}
