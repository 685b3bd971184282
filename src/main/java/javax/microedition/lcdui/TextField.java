/*
 * Keeps the field's text as one string, which delete edits and size and getString read back.
 */
package javax.microedition.lcdui;

/**
 * Holds the text only; maxSize and constraints are not enforced.
 */
public class TextField extends Item {
    public static final int NUMERIC = 2;
    public static final int PASSWORD = 0x10000;

    String text;

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
        this.text = text;
    }

    public void delete(int offset, int length) {
        // Joins the text before offset to the text after offset + length; e.g. "hello" with
        // delete(1, 3) gives "h" + "o" = "ho".
        text = text.substring(0, offset) + text.substring(offset + length);
    }

    public int size() {
        return text.length();
    }

    public String getString() {
        return text;
    }
}
