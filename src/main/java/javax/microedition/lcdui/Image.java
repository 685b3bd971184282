/*
 * Wraps a BufferedImage as an image that MIDP code can create, draw into and read back, and keeps
 * per-image bookkeeping for a profiler. Factory methods decode PNG bytes from arrays, streams or
 * resource paths, build blank mutable images, derive transformed copies or load raw ARGB pixels,
 * and each of them ends in the constructor. The constructor sets the visible size, allocates a
 * usage buffer and, for mutable images, a draw-count buffer that getGraphics passes to each new
 * Graphics. Profiler totals grow on construction and shrink on finalization, and an optional list
 * records monitored images up to a cap.
 */
package javax.microedition.lcdui;

import emulator.GLEmulator;
import emulator.LogFrame;
import emulator.Profiler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.ImageIcon;

public class Image 
{
	/**
	 * Source of creationDate: each constructor call takes the next number, so the value orders
	 * images by creation rather than holding a time.
	 */
	static long creationCounter = 0;
	
	protected BufferedImage impl;
	protected BufferedImage drawCountBuffer; // amount of drawings over every pixel in image
	protected BufferedImage usedRegions; // regions that were used to draw this image with depth
	protected boolean isMutable;
	public int drawCount; // amount of drawings of this image
	public long creationDate;
	public int width;
	public int height;
	/**
	 * Filled only while monitorAllImages is true, and never beyond kMONITOR_MAX_COUNT entries.
	 */
	public static Vector allImages = new Vector();
	public static boolean monitorAllImages = false;
	public static int kMONITOR_MAX_COUNT = 1500;

	public Image (BufferedImage rawImage, boolean mutable, boolean doMonitor) {
		impl = rawImage;
		setSize(impl.getWidth(), impl.getHeight());
		usedRegions = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);

		isMutable = mutable;
		if (mutable) {
			// Only mutable images get a draw-count buffer; for immutable ones it stays null, and
			// getGraphics passes that null on.
			drawCountBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		}
		resetUsage();

		creationDate = creationCounter++;
		// The profiler counters change only when doMonitor is true; the two shorter constructors
		// pass true.
		if(doMonitor) {
			Profiler.totalImagePixelCount += getWidth() * getHeight();
			Profiler.totalImageInstances++;
			Profiler.createImageCallCount++;
			if(monitorAllImages) {
				// Once the cap is reached, each further image is left out of the list and instead
				// logs a warning and shows the log window.
				if(allImages.size() < kMONITOR_MAX_COUNT)
					allImages.add(this);
				else {
					LogFrame.println("Warning: monitoring image count exceeds limit of " + kMONITOR_MAX_COUNT +
							". Clear released images.");
					LogFrame.display();
				}
			}
		}
	}

	public Image(BufferedImage rawImage, boolean mutable) {
		this(rawImage, mutable, true);
	}

	public Image(BufferedImage rawImage) {
		this(rawImage, false);
	}

	/**
	 * Subtracts this image's pixels and one instance from the profiler totals when the garbage
	 * collector finalizes it.
	 */
	public void finalize() {
		Profiler.totalImagePixelCount -= getWidth() * getHeight();
		Profiler.totalImageInstances--;
	}

	public BufferedImage getImpl() {
		return impl;
	}
	
	public java.awt.Image getDrawCountBuffer() {
		return drawCountBuffer;
	}
	public BufferedImage getUsedRegionsBuffer() {
		return usedRegions;
	}

	/**
	 * Clears the per-image draw counter and sets every pixel of the usage buffer to 0x80000000.
	 */
	public void resetUsage() {
		drawCount = 0;
		int[] data = ((DataBufferInt) usedRegions.getRaster().getDataBuffer()).getData();
		for(int i = 0; i < data.length; i++) data[i] = 0x80000000;
	}

	public Graphics getGraphics() {
		return new Graphics(impl, drawCountBuffer);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isMutable() {
		return isMutable;
	}

	/**
	 * Clamps each dimension to the backing image: with a 100x50 buffer, setSize(120, 40) gives
	 * 100x40.
	 */
	public void setSize(int width, int height) {
		this.width = Math.min(width, impl.getWidth());
		this.height = Math.min(height, impl.getHeight());
	}

	public static native void getPNGRGB(byte[] pngData, int[] rgb);

	/**
	 * Walks the chunk list only to learn width, height, colour type and whether transparency data
	 * exists; the pixels themselves are decoded afterwards by another loader.
	 */
	public static Image createPNG(byte[] data) {
		int width = 0, height = 0, colorType = 0;
		boolean alphaPresent = false;
		DataInputStream in;
		try {
			in = new DataInputStream(new ByteArrayInputStream(data));
			// Skips the 8-byte signature; each chunk is then a length, a type, the data and a
			// 4-byte CRC, and the loop stops after the end chunk.
			in.skip(8);
			boolean iend = false;
			while (!iend) {
				int chunkDataLen = in.readInt();
				int chunkType = in.readInt();
				switch (chunkType) {
					case 0x49484452:
						width = in.readInt();
						height = in.readInt();
						in.readByte(); // bit depth
						colorType = in.readByte();
						// Ten bytes of this chunk have been read, four each for width and height
						// and one each for bit depth and colour type, so the rest is skipped.
						in.skip(chunkDataLen - 10);
					break;
					case 0x74524e53:
						alphaPresent = true;
						in.skip(chunkDataLen);
					break;
					case 0x49444154:
						in.skip(chunkDataLen);
					break;
					case 0x49454e44:
						iend = true;
						in.skip(chunkDataLen);
					break;
					default:
						in.skip(chunkDataLen);
				}
				in.readInt(); // CRC
			}
		} catch (Exception e) {
				// A read failure only prints the trace; any header values read before it are still
				// used below.
				e.printStackTrace();
		}

		if (colorType == 4 || colorType == 6)
			alphaPresent = true; // mask and alpha

		// Any transparency source selects an ARGB buffer; otherwise the buffer is RGB, whose top
		// byte is not alpha.
		BufferedImage impl = new BufferedImage(width, height,
				alphaPresent? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		// Greyscale and truecolour types, with or without alpha, are decoded through the AWT
		// toolkit; other types, such as palette type 3, use it only when the emulator's
		// default-loader flag is set, and otherwise the native decoder writes straight into the
		// int pixel array.
		if (colorType == 0 || colorType == 4 || colorType == 2 || colorType == 6)
			impl.getGraphics().drawImage(new ImageIcon(data).getImage(), 0, 0, null);
		else if (GLEmulator.useDefaultPNGLoader) {
			impl.getGraphics().drawImage(new ImageIcon(data).getImage(), 0, 0, null);
		} else {
			getPNGRGB(data, ((DataBufferInt) impl.getRaster().getDataBuffer()).getData());
		}

		return new Image(impl);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		try {
			// Copies the slice so createPNG sees the PNG starting at index 0; any failure is
			// printed and null is returned.
			byte[] data = new byte[imageLength];
			System.arraycopy(imageData, imageOffset, data, 0, imageLength);
			return createPNG(data);
		} catch (Exception e) {
		 	e.printStackTrace();
		}
		return null;
	}

	public static Image createImage(InputStream stream) throws IOException {
		return createImage(stream, 0);
	}
	
	public static Image createImage(InputStream stream, int ignore) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		// With ignore set to 8, prepends the standard 8-byte PNG signature, so a stream lacking it
		// still lines up with the 8 bytes createPNG skips.
		if (ignore == 8) {
			out.write(137);	
			out.write(80);	
			out.write(78);	
			out.write(71);	
			out.write(13);	
			out.write(10);	
			out.write(26);	
			out.write(10);	
		}
		
	  int len;
	  // Reads the whole stream in 512-byte pieces until end of stream.
	  while((len = stream.read(buffer)) != -1)
	    out.write(buffer, 0, len);

	  byte[] data = out.toByteArray();		
		return createPNG(data);
	}

	public static Image createImage(int width, int height) {
		// Blank images are mutable and opaque, and are filled white before being returned.
		Image image = new Image(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), true);
		java.awt.Graphics g = image.impl.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		return image;
	}

	public static Image createImage(Image source) {
		return createImage(source, 0, 0, source.getWidth(), source.getHeight(), 0);
	}

	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		// Transforms 4 to 7 are the MIDP quarter-turn transforms, so the target swaps width and
		// height: a 30x10 region with transform 5 yields a 10x30 image.
		boolean keepDimensions = (transform != 4 && transform != 5 && transform != 6 && transform != 7);
		Image newImage = createImage(keepDimensions? width : height, keepDimensions? height : width);
		// Anchor 20 is TOP | LEFT, which places the transformed region at the new image's origin.
		newImage.getGraphics().drawRegion(image, x, y, width, height, transform, 0, 0, 20);
		return newImage;
	}

	public static Image createImage(String path) throws IOException {
		// Resource paths are made absolute before lookup, and the stream is closed even when
		// decoding throws.
		if (!path.startsWith("/"))
			path = '/' + path;
		InputStream is = GLEmulator.getResourceAsStream(path);
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Image image = new Image(new BufferedImage(width, height,
					processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
		// Scanlength equals width, so rgb is read as tightly packed rows and must hold at least
		// width * height values.
		GraphicsUtils.setImageData(image.impl, rgb, processAlpha, 0, width, 0, 0, width, height);
		return image;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		GraphicsUtils.getImageData(impl, rgbData, offset, scanlength, x, y, width, height);
	}
}
