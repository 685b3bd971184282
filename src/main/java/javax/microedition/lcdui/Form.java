/*
 * Declares the MIDP form API on top of Screen, but each operation only prints a notice naming
 * itself to standard output. The methods that return values give back 0 or null. No items are
 * stored, so size() stays 0 even after appends.
 */
package javax.microedition.lcdui;

public class Form extends Screen {

    /**
     * Both constructors end in super(null), so the title and items are not kept.
     */
    public Form(String title) {
        this(null, null);
    }

    public Form(String title, Item[] items) {
        super(null);
    }

    public int append(Item item) {
        System.out.println("** Form.append(Item item) is not implemented yet **");
        return 0;
    }

    /**
     * Wraps the text in a StringItem with no label and returns what append(Item) returns, which is
     * 0.
     */
    public int append(String str) {
        return append(new StringItem(null, str));
    }

    /**
     * Wraps the image in an ImageItem with no label, layout 0 and no alternate text.
     */
    public int append(Image img) {
        return append(new ImageItem(null, img, 0, null));
    }

    public void insert(int itemNum, Item item) {
        System.out.println("** Form.insert(int itemNum, Item item) is not implemented yet **");
    }

    public void delete(int itemNum) {
        System.out.println("** Form.delete(int itemNum) is not implemented yet **");
    }

    public void deleteAll() {
        System.out.println("** Form.deleteAll() is not implemented yet **");
    }

    public void set(int itemNum, Item item) {
        System.out.println("** Form.set(int itemNum, Item item) is not implemented yet **");
    }

    /**
     * Returns null for every index, so callers get no item back.
     */
    public Item get(int itemNum) {
        System.out.println("** Form.get(int itemNum) is not implemented yet **");
        return null;
    }

    public int size() {
        System.out.println("** Form.size() is not implemented yet **");
        return 0;
    }

    public void setItemStateListener(ItemStateListener l) {
        System.out.println("** Form.setItemStateListener(ItemStateListener itemstatelistener) is not implemented yet **");
    }

    /**
     * Reports 0 for both height and width, whatever the screen size.
     */
    public int getHeight() {
        System.out.println("** Form.getHeight() is not implemented yet **");
        return 0;
    }

    public int getWidth() {
        System.out.println("** Form.getWidth() is not implemented yet **");
        return 0;
    }

}
