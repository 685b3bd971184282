/*
 * Base class for MIDlet canvases: it draws frames and passes input events to subclass callbacks. A
 * repaint either renders at once on the calling thread or, with the queuerepaint option, queues
 * the canvas on RepaintQueue. Rendering paints into the main frame's back buffer and copies that
 * to the screen image. It then repaints the panel and runs Display's per-frame profiling, step and
 * frame-rate work before calling endOfPaint. The public invoke methods let emulator code outside
 * the package call the protected callbacks.
 */
package javax.microedition.lcdui;

import emulator.GLEmulator;
import emulator.KeyMapping;
import emulator.MainFrame;
import emulator.performance.Collector;
import emulator.performance.GraphicsEvent;

import java.awt.Graphics2D;

public abstract class Canvas extends Displayable {
    public boolean repaintRequestedFlag = false;
    /**
     * Per-canvas lock held while the back buffer is copied to the screen image.
     */
    public Object sync=new Object();
    /**
     * Class-wide lock, so only one frame renders at a time across all canvases.
     */
    public static Object globalSync=new Object();
    protected Canvas() {
    }

    ///
    ///   Keys
    ///

    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;

    /**
     * Number keys use their character codes, so KEY_NUM5 is 53 and KEY_STAR is 42; the game
     * actions above are the small numbers 1 to 12.
     */
    public static final int KEY_NUM0 = '0';
    public static final int KEY_NUM1 = '1';
    public static final int KEY_NUM2 = '2';
    public static final int KEY_NUM3 = '3';
    public static final int KEY_NUM4 = '4';
    public static final int KEY_NUM5 = '5';
    public static final int KEY_NUM6 = '6';
    public static final int KEY_NUM7 = '7';
    public static final int KEY_NUM8 = '8';
    public static final int KEY_NUM9 = '9';
    public static final int KEY_STAR = '*';
    public static final int KEY_POUND = '#';

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    ///
    ///   Pointers
    ///

    public boolean hasPointerEvents() {
        return true;
    }

    public boolean hasPointerMotionEvents() {
        return true;
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    ///
    ///   Repeats
    ///

    public boolean hasRepeatEvents() {
        return true;
    }

    ///
    ///   Visibility
    ///

    protected void hideNotify() {
    }

    protected void showNotify() {
    }

    ///
    ///   Graphics
    ///

    public boolean isDoubleBuffered() {
        return false;
    }

    public void setFullScreenMode(boolean fullScreen) {
        // Ignore
    }

    ///
    ///   Size
    ///

    protected void sizeChanged(int w, int h) {
    }

    ///
    ///   Methods
    ///

    protected abstract void paint(Graphics g);

    /**
     * The caller is held for the whole frame, including the frame-rate sleep in fpsLimiter, while
     * globalSync stays locked.
     */
    void renderFrame(){
        synchronized (globalSync) {
          try {
                    Thread.yield();
                } catch (Exception e) {

                }
                // Painting only happens when phoneState is PHONE_STATE_RUNNING. Otherwise the screen
                // panel is still repainted with the last frame.
                if (MainFrame.phoneState == MainFrame.PHONE_STATE_RUNNING) {
                    // Draws into the back buffer and also records into the draw-count image, which
                    // updateProfiling later passes to the X-ray view.
                    Graphics g = new Graphics(GLEmulator.mainFrame.backBufferImage,GLEmulator.mainFrame.drawCountScreenImage);
                    Collector.startFrame();
                    if (Collector.isRecording())
                        Collector.beginEvent(new GraphicsEvent("paint", g));

                    paint(g);

                      if (Collector.isRecording()) {
                    Collector.endEvent();
                    Collector.endFrame();
                }

                    // The copy runs only after paint returns, so this method gives the screen
                    // image finished frames only.
                    synchronized (sync) {
                        Graphics2D screenGraphics = GLEmulator.mainFrame.screenImage.createGraphics();
                        screenGraphics.drawImage(GLEmulator.mainFrame.backBufferImage, 0, 0, null);
                        screenGraphics.dispose();
                    }
                }
                GLEmulator.mainFrame.screenPanel.repaint();

                try {
                    Thread.yield();
                } catch (Exception e) {

                }

                // Tool windows are refreshed before the step check can block, so a paused step
                // still shows the counts of the frame just drawn.
                Display.updateProfiling();
                Display.checkForSteps();
                Display.fpsLimiter();

                GLEmulator.mainFrame.endOfPaint(this);
            }
    }

    public void repaint() {
        // With queuerepaint the call returns at once and RepaintQueue renders later; without it
        // the caller runs the entire frame itself.
        if (GLEmulator.getOption("queuerepaint") != null) {
            RepaintQueue.enqueueCanvas(this);
            return;
        }
       renderFrame();
    }

    /**
     * The region is ignored and the full canvas is redrawn.
     */
    public void repaint(int x, int y, int w, int h) {
        // Fast hack :-)
        repaint();
    }

    public void serviceRepaints() {
        // Only queued mode leaves pending work; in direct mode every repaint has already finished
        // before returning.
        if (GLEmulator.getOption("queuerepaint") != null)
            RepaintQueue.waitUntilEmpty(this);
    }

    ///
    ///   Utility + emulator specific API
    ///

    public void invokeKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }
    public void invokeKeyReleased(int keyCode) {
        keyReleased(keyCode);
    }
    public void invokeKeyRepeated(int keyCode) {
        keyRepeated(keyCode);
    }
    public void invokeShowNotify() {
        showNotify();
    }
    public void invokeHideNotify() {
        hideNotify();
    }
    public void invokePointerPressed(int x, int y) {
        pointerPressed(x, y);
    }
    public void invokePointerReleased(int x, int y) {
        pointerReleased(x, y);
    }
    public void invokePointerDragged(int x, int y) {
        pointerDragged(x, y);
    }

    public int getGameAction(int keyCode){
        // getKeyCode below returns its argument unchanged, so a game action number also serves as
        // its key code.
        return KeyMapping.getGameAction(keyCode);
    }

    public int getKeyCode(int gameAction){
        return gameAction;
    }

    public String getKeyName(int keyCode){
        return "";
    }
}
