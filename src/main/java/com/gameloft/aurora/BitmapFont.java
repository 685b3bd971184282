package com.gameloft.aurora;

import javax.microedition.lcdui.Font;

/**
 * Stand-in for the bitmap fonts that Font.getFont prefers: the tree names no bitmap font data,
 * so none is available and the AWT fonts serve.
 */
public class BitmapFont extends Font {

    public static boolean isFontAvailable(int face, int style, int size) {
        return false;
    }

    public static Font getBitmapFont(int face, int style, int size) {
        return null;
    }
}
