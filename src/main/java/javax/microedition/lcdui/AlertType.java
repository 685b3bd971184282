/*
 * Five shared alert types that differ only by identity, because the private constructor ignores
 * its number; playSound plays nothing and returns false.
 */
package javax.microedition.lcdui;

public class AlertType {
    public boolean playSound(Display d) {
        return false;
    }

    public static final AlertType ALARM = new AlertType(0);
    public static final AlertType CONFIRMATION = new AlertType(1);
    public static final AlertType ERROR = new AlertType(2);
    public static final AlertType INFO = new AlertType(3);
    public static final AlertType WARNING = new AlertType(4);

    protected AlertType() {
    }

    private AlertType(int type) {
    }
}
