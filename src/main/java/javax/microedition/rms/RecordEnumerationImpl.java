/*
 * Builds the list of ids once in the constructor through rebuild, reading every record from the
 * store, dropping those the filter rejects and placing the rest in comparator order. It builds it
 * again before every count or step when keepUpdated is set. nextRecordId and nextRecord both
 * advance through hasNextElement, so each step checks the bound against a freshly counted list.
 */
package javax.microedition.rms;

import java.util.Vector;

/**
 * Walks a list of record ids taken from the store's index, filtered and sorted when built. index is
 * -1 before the first step.
 */
class RecordEnumerationImpl implements RecordEnumeration {
    RecordStore store;
    RecordFilter filter;
    RecordComparator comparator;
    boolean keepUpdated;
    Vector ids;
    /**
     * Position of the last id handed out; rebuild never resets it, so after a rebuild the walk
     * goes on by count into the new list.
     */
    int index = -1;

    RecordEnumerationImpl(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        rebuild();
    }

    /**
     * Replaces ids with a new list; data holds each kept record's bytes at the same position, so
     * the comparator can be called without reading the store again.
     */
    void rebuild() {
        ids = new Vector();
        Vector data = new Vector();
        for (int i = 0; i < store.records.size(); i++) {
            Integer id = (Integer) store.records.get(i);
            byte[] record = store.getRecordImpl(id.intValue());
            if (filter != null && !filter.matches(record)) {
                continue;
            }
            // insertion sort, records that compare equal keep their index order
            int j = ids.size();
            // Only FOLLOWS moves the slot left, so EQUIVALENT or PRECEDES stops the scan; with ids
            // 1, 2 and record 2 sorting before record 1, record 2 finds compare(rec1, rec2) ==
            // FOLLOWS and is inserted at 0.
            while (comparator != null && j > 0 && comparator.compare((byte[]) data.get(j - 1), record) == RecordComparator.FOLLOWS) {
                j--;
            }
            ids.insertElementAt(id, j);
            data.insertElementAt(record, j);
        }
    }

    // A kept-updated enumeration has no change events from the store, so it rebuilds before each step.
    public int numRecords() {
        if (keepUpdated) {
            rebuild();
        }
        return ids.size();
    }

    public boolean hasNextElement() {
        // Calls numRecords, so a kept-updated enumeration rebuilds here; an empty list gives index
        // -1 < -1, false.
        return index < numRecords() - 1;
    }

    public int nextRecordId() throws InvalidRecordIDException {
        if (!hasNextElement()) {
            throw new InvalidRecordIDException("no next record");
        }
        // Pre-increment moves from -1 to 0 on the first call.
        return ((Integer) ids.get(++index)).intValue();
    }

    public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
        // Advances first, then reads the record's bytes from the store by id at that moment.
        return store.getRecord(nextRecordId());
    }
}
