/*
 * Orders two records by their bytes, returning one of three constants.
 */
package javax.microedition.rms;

public interface RecordComparator {
    int EQUIVALENT = 0;
    int FOLLOWS = 1;
    int PRECEDES = -1;

    int compare(byte[] rec1, byte[] rec2);
}
