/*
 * Maps MIDP font requests onto AWT fonts and measures text with AWT FontMetrics. getFont returns a
 * bitmap font when BitmapFont reports one for the face, style and size. Otherwise it builds an
 * AWT-backed Font whose point size is read from emulator options chosen by the size constant. The
 * default font is built once on first request and cached. drawString turns a MIDP anchor into an
 * AWT baseline point before drawing through the Graphics implementation.
 */
package javax.microedition.lcdui;

import com.gameloft.aurora.BitmapFont;

import emulator.GLEmulator;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {

	java.awt.Font awtFont;
    FontMetrics metrics;
	public int face = 0;
	public int size = 8;
	public int style = 0;

	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;

	public static final int FONT_STATIC_TEXT = 0;
	public static final int FONT_INPUT_TEXT = 1;

	static Font defaultFont = null;

	protected Font(int face, int style, int size) {
        super();
        // 10 stays when size is none of the three constants, or when the option is missing or not
        // a number, because parseInt then throws and the catch ignores it.
        int fontSize = 10;
        try {
            if (size == SIZE_SMALL) { //8
                fontSize = Integer.parseInt(GLEmulator.getOption("fontsizesmall"));
            } else if (size == SIZE_MEDIUM) { //0
                fontSize = Integer.parseInt(GLEmulator.getOption("fontsizemedium"));
            } else if (size == SIZE_LARGE) { //16
                fontSize = Integer.parseInt(GLEmulator.getOption("fontsizelarge"));
            }
        } catch (Exception e) {
        }
        
		// MIDP bold (1) and italic (2) have the same values as AWT's BOLD and ITALIC, so style is
		// passed through unchanged; face is only stored and does not pick the AWT font.
		awtFont = new java.awt.Font(GLEmulator.systemFontName, style, fontSize);
        // A throwaway 1x1 image gives a Graphics to measure with, so no visible component is
        // needed.
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(awtFont);
		this.face = face;
		this.size = size;
		this.style = style;
	}

	/**
	 * Leaves awtFont and metrics null, so the measuring and drawing methods here would throw
	 * unless they are set elsewhere.
	 */
	protected Font() {
	}
	
	public java.awt.Font getImpl() {
		return awtFont;
	}
    
    public FontMetrics getMetrics() {
        return metrics;
    }
	
	public static Font getFont(int face, int style, int size) {
		if (BitmapFont.isFontAvailable(face, style, size))
			return BitmapFont.getBitmapFont(face, style, size);
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null)
			defaultFont = getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		return defaultFont;
	}

	public int charWidth(char ch) {
		return metrics.charWidth(ch);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return metrics.charsWidth(ch,offset,length);
	}

	/**
	 * offset+len is the exclusive end, so offset 2 and len 3 measure characters 2 to 4; substring
	 * throws if that range leaves the string.
	 */
	public int substringWidth(String str, int offset, int len) {
		return metrics.stringWidth(str.substring(offset,offset+len));
	}

	public int stringWidth(String str) {
		return metrics.stringWidth(str);
	}

	public int getHeight() {
		return metrics.getHeight();
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	public int getFace() {
		return face;
	}

	public boolean isPlain() {
		return (style == STYLE_PLAIN);
	}

	public boolean isBold() {
		// Tests only the bold bit, so a style of 3 (bold and italic) still counts as bold.
		return ((style & STYLE_BOLD) != 0);
	}

	public boolean isItalic() {
		return false;
	}

	public boolean isUnderlined() {
		return false;
	}

	/**
	 * The ascent is the distance from the top of the text to its baseline, which matches the
	 * TOP-to-BASELINE offset used in drawString.
	 */
	public int getBaselinePosition() {
		return metrics.getAscent();
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor) {
		int width = stringWidth(str);
		int baseline = metrics.getAscent();
		int desc = metrics.getDescent();
		// Width 40 at x 100 gives x 60 for RIGHT and 80 for HCENTER; LEFT or no horizontal bit
		// leaves x as it is.
		if ((anchor & Graphics.RIGHT) != 0) x = x - width;
        else if ((anchor & Graphics.HCENTER) != 0) x = x - width / 2;
		// y ends up as the AWT baseline. With ascent 12 and descent 3, TOP adds 12, BASELINE adds
		// nothing and BOTTOM takes 3 away.
		if ((anchor & Graphics.BOTTOM) == 0) {
			if ((anchor & Graphics.BASELINE) == 0) y += baseline;
		} else y -= desc;
		g.getImpl().drawString(str, x, y);
        // Reports a box from the top of the text down to the baseline, using the final x and the
        // width measured above.
        g.countFillRect(x, y - baseline, width, baseline, Color.blue);
	}

}
