/*
 * Placeholder for the Bluetooth data element type. Only the type code constants are usable; every
 * constructor and method throws a RuntimeException.
 */
package javax.bluetooth;

public class DataElement {
public static final int NULL = 0;
/**
 * Unsigned integer type codes run from 8 to 12 and signed ones from 16 to 20, one step per size.
 */
public static final int U_INT_1 = 8;
public static final int U_INT_2 = 9;
public static final int U_INT_4 = 10;
public static final int U_INT_8 = 11;
public static final int U_INT_16 = 12;
public static final int INT_1 = 16;
public static final int INT_2 = 17;
public static final int INT_4 = 18;
public static final int INT_8 = 19;
public static final int INT_16 = 20;
/**
 * These codes are declared out of numeric order, from 24 up to 64; keep the values as written,
 * because callers compare against them.
 */
public static final int URL = 64;
public static final int UUID = 24;
public static final int BOOL = 40;
public static final int STRING = 32;
public static final int DATSEQ = 48;
public static final int DATALT = 56;
/**
 * All four constructors throw, so no DataElement instance can exist, not even through a subclass.
 * None of the instance methods below can ever run.
 */
public DataElement(int i) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public DataElement(boolean flag) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public DataElement(int i, long l) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public DataElement(int i, Object obj) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public void addElement(DataElement de) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public void insertElementAt(DataElement de, int i) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public int getSize() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public boolean removeElement(DataElement de) {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public int getDataType() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public long getLong() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public boolean getBoolean() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}

public Object getValue() {
throw new RuntimeException("Not Implemented! Used to compile Code");
}
}
