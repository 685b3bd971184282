/*
 * Implements a game canvas that draws into an offscreen image and copies it to the emulator's
 * screen images when flushed. The first constructor allocates a square image at the largest device
 * screen side and then sizes it to the current device; the second uses the given image as is.
 * flushGraphics closes a performance frame, copies the offscreen buffer to the back buffer and
 * then to the screen image under the sync lock, clears the per-frame region tracking, and runs the
 * display's repaint, profiling, stepping and frame-limiting calls before opening the next frame.
 * paint draws the same buffer at the origin.
 */
package javax.microedition.lcdui.game;

import emulator.GLEmulator;
import emulator.KeyMapping;
import emulator.MainFrame;
import emulator.performance.Collector;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
	protected GameCanvas(boolean suppressKeyEvents) {
		super();
		int max_size = MainFrame.getDeviceMaxScreenSize();
		// Both sides use the largest screen size, and resizeOffscreenBuffer then cuts the image
		// down to the current device width and height.
		offscreen_buffer = Image.createImage(max_size, max_size);
		resizeOffscreenBuffer();
	}
	
	protected GameCanvas(Image offscreen) {
		super();
		// The supplied image is used directly and is not resized here, unlike in the other
		// constructor.
		offscreen_buffer = offscreen;
	}
	
    public void resizeOffscreenBuffer() {
		offscreen_buffer.setSize(MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());		
    }

	protected Graphics getGraphics() {
        return offscreen_buffer.getGraphics();
    }
	
    public Graphics createGraphics() {
        return getGraphics();
    }

    public int getKeyStates()
    {
		// A canvas that is not shown reports 0, meaning no keys are pressed.
		return isShown() ? KeyMapping.getKeyStates() : 0;
	}

	public void paint(Graphics g) {
		g.drawImage(offscreen_buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

    /**
     * The region arguments are ignored, so the whole buffer is always flushed.
     */
    public void flushGraphics(int x, int y, int width, int height) {
		flushGraphics();
    }

    public void flushGraphics() {
		// A flush ends the frame drawn since the last one; the next starts after it.
		Collector.endFrame();
		// Holding sync keeps the copy from offscreen buffer to back buffer to screen image as one
		// step against any other code that locks the same object.
		synchronized(sync) {
			MainFrame.backBufferImage.createGraphics().drawImage(
				offscreen_buffer.getImpl()
				, 0, 0, null
			);
	
	        Graphics2D screenGraphics = MainFrame.screenImage.createGraphics();
	        screenGraphics.drawImage(MainFrame.backBufferImage
				, 0, 0, null
			);
			
	        // recording drawCountBuffer to drawCountScreenBuffer
            MainFrame.drawCountScreenImage.createGraphics().drawImage(offscreen_buffer.getDrawCountBuffer(), 0, 0, null);
            offscreen_buffer.drawCount++;
            // clear the used regions buffer
            Graphics2D g = offscreen_buffer.getUsedRegionsBuffer().createGraphics();
            // The CLEAR composite makes fillRect set every pixel to transparent, so the
            // used-regions buffer starts each frame empty.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            g.fillRect(0, 0, offscreen_buffer.getWidth(), offscreen_buffer.getHeight());
	    }

		repaintRequestedFlag = false;

        MainFrame.screenPanel.repaint();
		Display.updateProfiling();
		Display.checkForSteps();
		Display.fpsLimiter();
		
		GLEmulator.mainFrame.endOfPaint(this);
		// endFrame ran at the top, so the flush's own copying, repainting and limiting fall
		// between two measured frames.
		Collector.startFrame();

    } // flushGraphics()

    /**
     * Each constant is one bit shifted by a Canvas game action code, so several can be ORed
     * together and tested against getKeyStates.
     */
    public static final int UP_PRESSED      = 1 << Canvas.UP;
    public static final int DOWN_PRESSED    = 1 << Canvas.DOWN;
    public static final int LEFT_PRESSED    = 1 << Canvas.LEFT;
    public static final int RIGHT_PRESSED   = 1 << Canvas.RIGHT;
    public static final int FIRE_PRESSED    = 1 << Canvas.FIRE;
    public static final int GAME_A_PRESSED  = 1 << Canvas.GAME_A;
    public static final int GAME_B_PRESSED  = 1 << Canvas.GAME_B;
    public static final int GAME_C_PRESSED  = 1 << Canvas.GAME_C;
    public static final int GAME_D_PRESSED  = 1 << Canvas.GAME_D;

	public Image offscreen_buffer;
}
