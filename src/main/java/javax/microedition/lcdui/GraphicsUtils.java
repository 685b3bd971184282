/*
 * Copies pixel rectangles between caller arrays and the int buffers of BufferedImages, either as
 * packed 32-bit ARGB or as 16-bit 4-4-4-4 values. The setImageData overloads without a target
 * image write into one shared, grow-only scratch image and return it, so each call overwrites what
 * the previous call left there. The other overloads read or write a given image's DataBufferInt
 * directly, which needs an INT-typed raster.
 */
package javax.microedition.lcdui;

import emulator.GLEmulator;
import emulator.LogFrame;
import emulator.MainFrame;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class GraphicsUtils 
{
	public static final Object sync = new Object();
	private static BufferedImage defaultImage;

	// Default image has to be resized to accommodate current image size
	private static void ensureDefaultImage(int width, int height) 
	{
		// Grows only, so a request that fits keeps the old image. A new size is at least the
		// screen image size: with a 240x320 screen, a 100x400 request gives 240x400.
		if (defaultImage == null || width > defaultImage.getWidth() || height > defaultImage.getHeight()) {
			width = Math.max(width, MainFrame.screenImage.getWidth());
			height = Math.max(height, MainFrame.screenImage.getHeight());
			defaultImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			LogFrame.println("GraphicsUtils.defaultImage resized to " + width + "x" + height);
		}
	}

	/**
	 * Returns the shared scratch image, where pixels outside the written width x height keep
	 * whatever earlier calls left there.
	 */
	public static BufferedImage setImageData(int[] rgbData, boolean processAlpha, int offset, int scanlength, int x, int y, int width, int height) {
		ensureDefaultImage(width, height);
		setImageData(defaultImage, rgbData, processAlpha, offset, scanlength, x, y, width, height);
		return defaultImage;
	}

	public static BufferedImage setImageData(short[] rgbData, boolean processAlpha, int offset, int scanlength, int x, int y, int width, int height) {
		ensureDefaultImage(width, height);
		setImageData(defaultImage, rgbData, processAlpha, offset, scanlength, x, y, width, height);
		return defaultImage;
	}

	public static void setImageData(BufferedImage impl, int[] rgbData, boolean processAlpha, int offset, int scanlength, int x, int y, int width, int height) {
		int[] data = ((DataBufferInt) impl.getRaster().getDataBuffer()).getData();
		// k is the start of each destination row and advances by the image width, while offset
		// advances by scanlength in the source, so the two strides may differ.
		for (int row = 0, k = 0; row < height; row++, k += impl.getWidth(), offset += scanlength) {
			System.arraycopy(rgbData, offset, data, k, width);
			// Without alpha processing the top byte is forced to 0xFF, so every copied pixel is
			// opaque.
			if(!processAlpha) {
				for (int column = 0; column < width; column++)
					data[k + column] |= 0xFF000000;
			}
		}
	}

	public static void setImageData(BufferedImage impl, short[] rgbData, boolean processAlpha, int offset, int scanlength, int x, int y, int width, int height) {
		impl.getGraphics();
		int[] data = ((DataBufferInt) impl.getRaster().getDataBuffer()).getData();
		for (int row = 0, k = 0; row < height; row++, k += impl.getWidth()) {
			int i = offset, j = k;
			for (int column = 0; column < width; column++) {
				// Each 4-bit field moves to the high nibble of its 8-bit ARGB channel and the low
				// nibbles stay zero, so 0xF842 becomes 0xF0804020.
				int rgb = ((rgbData[i] & 0xF000) << 16) |
				((rgbData[i] & 0xF00) << 12) |
				((rgbData[i] & 0xF0) << 8) |
				((rgbData[i] & 0xF) << 4);
				i++;
				if (!processAlpha)
					rgb |= 0xFF000000;
				data[j++] = rgb;
			}
			offset += scanlength;
		}
	}

	public static void getImageData(BufferedImage impl, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		int[] data = ((DataBufferInt) impl.getRaster().getDataBuffer()).getData();
		// Reading starts at pixel (x, y) of the image and steps one image width per row.
		for(int row = 0, k = y * impl.getWidth() + x; row < height; row++, k += impl.getWidth(), offset += scanlength) {
			System.arraycopy(data, k, rgbData, offset, width);
			// An RGB-typed image has no alpha in its top byte, so the values handed back are made
			// opaque.
			if(impl.getType() == BufferedImage.TYPE_INT_RGB) {
				for (int column = 0; column < width; column++)
					rgbData[offset + column] |= 0xFF000000;
			}
		}
	}

	public static void getImageData(BufferedImage impl, short[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		for (int row = 0; row < height; row++, offset += scanlength) {
			int i = offset;
			for (int column = 0; column < width; column++) {
				// getRGB converts from any image type, at the cost of one call per pixel.
				int rgb = impl.getRGB(x + column, y + row);
				// Keeps the high nibble of each channel and drops the low ones, the inverse of the
				// packing in setImageData: 0xF0804020 becomes 0xF842.
				rgbData[i++] = (short)((
				((rgb >> 24) & 0xF0) << 8) |
				((rgb >> 16) & 0xF0) << 4 |
				((rgb >> 8) & 0xF0) << 0  |
				(rgb & 0xF0) >> 4);
			}
		}
	}
}
