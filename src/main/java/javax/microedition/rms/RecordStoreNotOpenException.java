/*
 * Message-less subclass of RecordStoreException; nextRecord declares it among its exceptions.
 */
package javax.microedition.rms;

public class RecordStoreNotOpenException extends RecordStoreException {
}
