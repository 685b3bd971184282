/*
 * Stands in for an MIDP list screen without holding any elements. Both constructors discard their
 * arguments and pass a null title, every query returns a fixed 0, false or null, and every mutator
 * does nothing. Callers that append items and read them back therefore see an empty list whose
 * selected index is 0.
 */
package javax.microedition.lcdui;

public class List extends Screen implements Choice
{
	/**
	 * Shared select command with the label SELECT and zero type and priority.
	 */
	public static final Command SELECT_COMMAND = new Command("SELECT", 0, 0);
	
	public List(String str, int listType) {
		super(null);
	}

	public List(String str, int listType, String[] stringElements, Image[] imageElements) {
		this(null, 0);
	}

	public int size() {return 0;}
	public String getString(int elementNum) {return null;}
	public Image getImage(int elementNum) {return null;}
	public int append(String stringPart, Image imagePart) {return 0;}
	public void insert(int elementNum, String stringPart, Image imagePart) {}
	public void delete(int elementNum) {}
	public void deleteAll() {}
	public void set(int elementNum, String stringPart, Image imagePart) {}
	public boolean isSelected(int elementNum) {return false;}
	public int getSelectedIndex() {return 0;}
	public int getSelectedFlags(boolean[] selectedArray) {return 0;}
	public void setSelectedIndex(int elementNum, boolean selected) {}
	public void setSelectedFlags(boolean[] selectedArray) {}
	public void setFitPolicy(int fitPolicy) {}
	public int getFitPolicy() {return 0;}
	public void setFont(int elementNum, Font font) {}
	public Font getFont(int elementNum) {return null;}
	public void removeCommand(Command cmd) {}
	public void setSelectCommand(Command cmd) {}
}
