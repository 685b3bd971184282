/*
 * Serializable reply a client sends after a frame, holding only its frame counter.
 */
package emulator.multijar;

import java.io.Serializable;

public class FrameResult implements Serializable {
  public int frameCount;
}
