/*
 * A soft-key command that keeps nothing but its label; CANCEL, OK and EXIT are the type values
 * callers pass.
 */
package javax.microedition.lcdui;

/**
 * The type and priority are not kept or checked: Alert and List pass type 0.
 */
public class Command {
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int EXIT = 7;

    /**
     * Set once in the constructor and never changed afterwards.
     */
    String label;

    public Command(String label, int commandType, int priority) {
        this.label = label;
    }

    /**
     * There is no long label, so the label is the soft-key caption.
     */
    public String getLongLabel() {
        return label;
    }
}
