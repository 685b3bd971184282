/*
 * Decides whether a record's bytes are kept; rebuild skips rejected records.
 */
package javax.microedition.rms;

public interface RecordFilter {
    boolean matches(byte[] candidate);
}
