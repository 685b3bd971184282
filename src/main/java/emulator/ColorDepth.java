/*
 * Defines fixed per-channel bit depths and reduces each pixel of an image to the depth held in the
 * shared static selected, which convertImage reads on every call; each depth keeps its bit counts
 * and the largest value a channel can hold at that width.
 */
package emulator;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

class ColorDepth {
  final static ColorDepth FULL_8 = new ColorDepth("8-8-8 (Full)", 8, 8, 8);
  final static ColorDepth RGB_666 = new ColorDepth("6-6-6", 6, 6, 6);
  final static ColorDepth RGB_565 = new ColorDepth("5-6-5", 5, 6, 5);
  final static ColorDepth RGB_555 = new ColorDepth("5-5-5", 5, 5, 5);
  final static ColorDepth RGB_444 = new ColorDepth("4-4-4", 4, 4, 4);
  final static ColorDepth RGB_332 = new ColorDepth("3-3-2", 3, 3, 2);
  
  static ColorDepth selected = FULL_8;

  String name;
  int maxRed, maxGreen, maxBlue;
  int redBits, greenBits, blueBits;

  ColorDepth(String name, int redBits, int greenBits, int blueBits) {
    this.name = name;
    this.redBits = redBits;
    this.greenBits = greenBits;
    this.blueBits = blueBits;
    // Largest channel value at this width, 2^bits - 1: 5 bits gives 31, 2 bits gives 3.
    maxRed = (int)Math.pow(2, redBits)-1;
    maxGreen = (int)Math.pow(2, greenBits)-1;
    maxBlue = (int)Math.pow(2, blueBits)-1;
  }
  
  static void convertImage(BufferedImage source, BufferedImage target) {
    // Both images must be backed by int pixel arrays (DataBufferInt), or the cast throws; pixels
    // are matched by index, so the target needs at least as many as the source.
    int[] src = ((DataBufferInt)source.getRaster().getDataBuffer()).getData();
    int[] dst = ((DataBufferInt)target.getRaster().getDataBuffer()).getData();
    if (selected != FULL_8) {
      for (int i=0; i<src.length; i++) {
        int c = src[i];  //x00RRGGBB
        // Each channel is cut to its top bits, then stretched back to 0–255: with 5-6-5, red 200
        // becomes 200>>3 = 25, then 25*255/31 = 205. The result's top byte is always 0.
        dst[i] =
          (0xff & ((((c & 0xff0000) >> 16) >> (8-selected.redBits)) * 0xff/selected.maxRed)) << 16 |
          (0xff & ((((c & 0xff00) >> 8) >> (8-selected.greenBits)) * 0xff/selected.maxGreen)) << 8 |
          (0xff & ((c & 0xff) >> (8-selected.blueBits)) * 0xff/selected.maxBlue);
      }
    }
    else {
      System.arraycopy(src, 0, dst, 0, src.length);
    }
  }

  public String toString() {
    return name;
  }
}
