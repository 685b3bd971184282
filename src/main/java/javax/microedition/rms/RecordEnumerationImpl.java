package javax.microedition.rms;

import java.util.Vector;

/**
 * Walks a list of record ids taken from the store's index, filtered and sorted when built. index is
 * -1 before the first step, so the first step goes to either end.
 */
class RecordEnumerationImpl implements RecordEnumeration {
    RecordStore store;
    RecordFilter filter;
    RecordComparator comparator;
    boolean keepUpdated;
    Vector ids;
    int index = -1;

    RecordEnumerationImpl(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        rebuild();
    }

    public void rebuild() {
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
        return index < numRecords() - 1;
    }

    public boolean hasPreviousElement() {
        return index < 0 ? numRecords() > 0 : index > 0 && index <= numRecords();
    }

    public int nextRecordId() throws InvalidRecordIDException {
        if (!hasNextElement()) {
            throw new InvalidRecordIDException("no next record");
        }
        return ((Integer) ids.get(++index)).intValue();
    }

    public int previousRecordId() throws InvalidRecordIDException {
        if (!hasPreviousElement()) {
            throw new InvalidRecordIDException("no previous record");
        }
        index = index < 0 ? ids.size() - 1 : index - 1;
        return ((Integer) ids.get(index)).intValue();
    }

    public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
        return store.getRecord(nextRecordId());
    }

    public byte[] previousRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
        return store.getRecord(previousRecordId());
    }

    public void reset() {
        index = -1;
    }

    public void keepUpdated(boolean keepUpdated) {
        this.keepUpdated = keepUpdated;
        if (keepUpdated) {
            rebuild();
        }
    }

    public boolean isKeptUpdated() {
        return keepUpdated;
    }

    public void destroy() {
        ids = new Vector();
        index = -1;
    }
}
