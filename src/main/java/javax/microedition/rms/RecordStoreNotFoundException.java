/*
 * Message-carrying subclass of RecordStoreException that adds no state or behaviour.
 */
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
