/*
 * Gives each MIDlet one Display object. Every Display shares one static current Displayable, which
 * decides which canvas the emulator shows. Canvas calls the static helpers once per rendered
 * frame. updateProfiling refreshes the tool windows and clears per-frame counters. checkForSteps
 * syncs with a network peer and blocks while single-stepping is paused. fpsLimiter sleeps to hold
 * the configured frame rate and measures the rate actually reached.
 */
package javax.microedition.lcdui;

import emulator.GLEmulator;
import emulator.Profiler;
import emulator.XRayFrame;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class Display {

    /* The following should be passed as parameter to getBestImageWidth() and   *
     * getBestImageHeight() to determine the size of the image.                  */
    public static final int LIST_ELEMENT = 1;
    public static final int CHOICE_GROUP_ELEMENT = 2;
    public static final int ALERT = 3;

    public static final int COLOR_BACKGROUND = 0;
    public static final int COLOR_FOREGROUND = 1;
    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    public static final int COLOR_BORDER = 4;
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;

    /**
     * Time the previous frame ended; fpsLimiter measures each frame from it.
     */
    static long startTime=System.currentTimeMillis();
    /**
     * Start of the two-second window for the measured rate; frameCount counts the frames inside
     * it.
     */
    static long fpsWindowStart=startTime;
    static int  frameCount=0;


    public boolean isColor() {
        return true;
    }

    public int numColors() {
        return 65536;
    }

    public int numAlphaLevels() {
        return 256;
    }

    public boolean vibrate(int duration) {
        // Do nothing
        return false;
    }

    public boolean flashBacklight(int duration) {
        // Do nothing
        return false;
    }

    public int getBestImageWidth(int imageType) {
        return 16;
    }

    public int getBestImageHeight(int imageType) {
        return 16;
    }

    public int getBorderStyle(boolean highlighted) {
        return javax.microedition.lcdui.Graphics.SOLID;
    }

    /**
     * Colours are 0xRRGGBB, so the plain background is black with white text and the highlighted
     * foreground 0xFF is pure blue.
     */
    public int getColor(int colorSpecifier) {
        switch (colorSpecifier) {
            case COLOR_BACKGROUND:
                return 0;
            case COLOR_FOREGROUND:
                return 0xFFFFFF;
            case COLOR_HIGHLIGHTED_BACKGROUND:
                return 0xFFFF00;
            case COLOR_HIGHLIGHTED_FOREGROUND:
                return 0xFF;
            case COLOR_BORDER:
                return 0x555555;
            case COLOR_HIGHLIGHTED_BORDER:
                return 0xCCCCCC;
            default:
                throw new IllegalArgumentException("colorSpecifier: " + colorSpecifier);
        }
    }

    // ----

    static Displayable current;
    /**
     * Filled lazily by getDisplay, one entry per MIDlet, while current stays static and is shared
     * by all of them.
     */
    static Hashtable displays = new Hashtable();

    public Displayable getCurrent() {
        return current;
    }

    public void setCurrent(Alert alert, Displayable nextDisplayable) {

        System.out.println("** Display.setCurrent(Alert alert, Displayable nextDisplayable) not implemented yet **");
    }

    public void setCurrentItem(Item item) {
        System.out.println("** Display.setCurrentItem(Item item) not implemented yet **");

    }


    public void setCurrent(Displayable nextDisplayable) {
        // Setting the same screen again returns here, so showNotify and the repaint are not
        // repeated.
        if (nextDisplayable == current)
            return;
        current = nextDisplayable;
        // False for null or a non-Canvas screen; pCanvas is then left pointing at the last canvas.
        GLEmulator.canvasShown = current instanceof Canvas;
        if (current != null) {
            if (current instanceof Canvas) {
                GLEmulator.pCanvas = (Canvas) current;
                GLEmulator.pCanvas.showNotify();
                if (GLEmulator.getOption("omitpaintaftershownotify") == null)
                    GLEmulator.pCanvas.repaint();
            } else {
                System.out.println("** Display.setCurrent(Displayable nextDisplayable) is not fully implemented with other type than Canvas **");
            }
        }
    }

    public static Display getDisplay(MIDlet midlet) {
        if (displays.get(midlet) == null) {
            displays.put(midlet, new Display());
        }
        return (Display) displays.get(midlet);
    }

    public void callSerially(Runnable r) {
            RepaintQueue.runLater(r);
    }

    public static void fpsLimiter(){
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        // For example, a limit of 30 gives a 33 ms tick; if 20 ms have passed since the previous
        // frame ended, the thread sleeps 13 ms.
        long tick = 1000 / GLEmulator.nFPSLimiter;
        long diff = tick - elapsed;

        try {
            // When the frame took longer than a tick, diff is negative and Thread.sleep throws
            // IllegalArgumentException; the exception is swallowed and no pause happens.
            Thread.sleep(diff);
        } catch (Exception e) {

        }
        // Restarted after the sleep so the next frame's time excludes this pause.
        startTime = System.currentTimeMillis();
        frameCount++;

        if ((startTime - fpsWindowStart) > 2 * 1000) {
            //Show only window of every 2s for more accurate result
            GLEmulator.nFPSReal = (int) (((frameCount * 1000) + 500) /(startTime  - fpsWindowStart));
            fpsWindowStart = startTime;
            frameCount = 0;
        }

    }

    public static void checkForSteps(){

        if (GLEmulator.serverMode) {
            GLEmulator.getServer().sendFrameSync();
        } else if (GLEmulator.clientMode) {
            GLEmulator.getClient().sendFrameSync();
        }

        // A negative count means free running. A count of 3 lets three frames through, one
        // decrement each. At zero the render thread polls every 250 ms until another thread sets a
        // new count.
        if (GLEmulator.nRemainingRunStepCount >= 0) {
            if (GLEmulator.nRemainingRunStepCount == 0) {
                try {
                    while (GLEmulator.nRemainingRunStepCount == 0) {
                        Thread.sleep(250);
                    }
                } catch (Exception err) {
                }
            }
            // An interrupt during the wait leaves the count at zero, so this decrement makes it -1
            // and stepping ends.
            --GLEmulator.nRemainingRunStepCount;
        }

    }

    public static void updateProfiling(){
         // Client mode skips all tool-window updates and counter resets.
         if (!GLEmulator.clientMode) {
                GLEmulator.mainFrame.watchFrame.updateValues();
                GLEmulator.mainFrame.memoryViewFrame.autoUpdate();
                GLEmulator.mainFrame.monitorFrame.updateData();
                GLEmulator.mainFrame.methodFrame.updateMethods();
                GLEmulator.mainFrame.resourceFrame.updateResources();
                XRayFrame.swapToFrontBuffer(GLEmulator.mainFrame.drawCountScreenImage);
                // Counters are reset only after the windows have read them, so each frame's counts
                // start from zero.
                Profiler.reset();
                Graphics.resetDrawCountBuffers();
            }
    }
    
}
