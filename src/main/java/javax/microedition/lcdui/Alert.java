/*
 * Alert screen that stores its text, image, type, timeout and indicator. Adding a command first
 * removes the shared dismiss command. Removing the last command puts it back.
 */
package javax.microedition.lcdui;

public class Alert extends Screen {
    String title;
    String text;
    Image image;
    AlertType type;
    Gauge indicator = null;
    int timeout;

    public static final int FOREVER = -2;
    public static final Command DISMISS_COMMAND = new Command("Dismiss", 0, 0);

    public Alert(String title) {
        this(title, null, null, null);
    }

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        super(title);
        this.title = title;
        setString(alertText);
        setImage(alertImage);
        setType(alertType);
        setTimeout(FOREVER);
        System.out.println("** Alert is not implemented yet **");
    }

    public void addCommand(Command cmd) {
        if (cmd == DISMISS_COMMAND)
            return;
        // Frees the dismiss command's slot first, since a Displayable holds only two commands.
        super.removeCommand(DISMISS_COMMAND);
        super.addCommand(cmd);
    }

    public void removeCommand(Command cmd) {
        super.removeCommand(cmd);
        // Restores the dismiss command so a removal never leaves the alert without a command.
        if (isCommandsEmpty())
            super.addCommand(DISMISS_COMMAND);
    }

    public int getDefaultTimeout() {
        return FOREVER;
    }

    public Image getImage() {
        return image;
    }

    public String getString() {
        return text;
    }

    public int getTimeout() {
        return timeout;
    }

    public AlertType getType() {
        return type;
    }

    public void setCommandListener(CommandListener l) {
        super.setCommandListener(l);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setString(String str) {
        this.text = str;
    }

    public void setTimeout(int time) throws IllegalArgumentException {
        // FOREVER (-2) is the only negative value accepted; zero and positive millisecond counts
        // are stored unchanged.
        if (time < 0 && time != FOREVER)
            throw new IllegalArgumentException("time should be positive");
        timeout = time;
    }

    public void setType(AlertType type) {
        this.type = type;
    }

    public void setIndicator(Gauge indicator) {
        this.indicator = indicator;
    }

    public Gauge getIndicator() {
        return indicator;
    }
}
