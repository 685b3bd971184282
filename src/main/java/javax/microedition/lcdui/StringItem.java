/*
 * Accepts a label and text but keeps neither: constructors pass null to Item, getters return null
 * or 0, and setters do nothing.
 */
package javax.microedition.lcdui;

public class StringItem extends Item
{
	public StringItem(String label, String text) {
		this(null, null, 0);
	}

	public StringItem(String label, String text, int appearanceMode) {
		super(null);
	}
	
	public int getAppearanceMode() {return 0;}
	public String getText() {return null;}
	public void setText(String text) {};
	public void setFont(Font font) {}
	public Font getFont() {return null;}
	public void setPreferredSize(int width, int height) {}
}
