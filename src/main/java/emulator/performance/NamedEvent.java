/*
 * A recorded event whose tree label is the fixed name given at construction.
 */
package emulator.performance;

/**
 * An event shown by its name in the Performance Investigator tree.
 */
public class NamedEvent extends Event {

    String name;

    public NamedEvent(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
