/*
 * An Item that keeps only its label; interactive, maxValue and initialValue are ignored.
 */
package javax.microedition.lcdui;

public class Gauge extends Item {
    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label);
    }
}
