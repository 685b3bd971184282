/*
 * Both lookups always answer no: isFontAvailable is false and getBitmapFont is null for every
 * face, style and size.
 */
package com.gameloft.aurora;

import javax.microedition.lcdui.Font;

/**
 * The bitmap fonts that Font.getFont prefers. No bitmap font data is available, so no font
 * matches and the AWT fonts serve.
 */
public class BitmapFont extends Font {

    public static boolean isFontAvailable(int face, int style, int size) {
        return false;
    }

    public static Font getBitmapFont(int face, int style, int size) {
        return null;
    }
}
