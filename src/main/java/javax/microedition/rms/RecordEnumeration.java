/*
 * Iterates over a record store's ids and contents; nextRecordId and nextRecord each advance one
 * position.
 */
package javax.microedition.rms;

public interface RecordEnumeration {
    int numRecords();

    byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

    int nextRecordId() throws InvalidRecordIDException;

    boolean hasNextElement();
}
