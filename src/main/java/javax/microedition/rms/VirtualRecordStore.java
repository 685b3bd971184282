/*
 * Keeps record stores in memory instead of on disk, for runs with no jar. All instances share the
 * static virtualFiles table, keyed by the same path strings the disk version would use for index
 * and record files, so a store reopened by name finds its data for as long as the process runs.
 * The index is kept as the bytes saveRecordStore writes, and records are copied in and out so
 * callers never hold the stored arrays.
 */
package javax.microedition.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class VirtualRecordStore extends RecordStore {
    public VirtualRecordStore(String name, boolean exists)
            throws RecordStoreException, RecordStoreNotFoundException,
            RecordStoreFullException {
        
    	// The parent constructor calls the overridden getRecordStoreInputStream; this works
    	// because virtualFiles is static and already set up.
    	super(name, exists);
    }

    /**
     * Keys include folderPath, so after setRMSFolder changes the folder, entries saved under the
     * old folder are no longer found.
     */
    public static Hashtable virtualFiles = new Hashtable();
    
	protected InputStream getRecordStoreInputStream(String path) throws IOException {
		// A missing key gives null, and ByteArrayInputStream then throws NullPointerException,
		// which the parent constructor catches.
		return new ByteArrayInputStream((byte[]) virtualFiles.get(path));
	}

    static boolean fileExists(String path) {
    	return virtualFiles.containsKey(path);
    }

    protected void deleteRecordStorePath(String path) {
    	try {
    		virtualFiles.remove(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void deleteRecord(String path) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		try {
			virtualFiles.remove(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected int getRecordImpl(int recordId, byte[] buffer, int offset) {
		try {
		    byte[] b = (byte[]) virtualFiles.get(folderPath + name + "_" + recordId);
		    
			System.arraycopy(b, 0, buffer, offset, b.length);
			
			return b.length;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

    protected byte[] getRecordImpl(int recordId) {
		try {
		    byte[] b = (byte[]) virtualFiles.get(folderPath + name + "_" + recordId);
		    byte[] data = new byte[b.length];
		    
		    System.arraycopy(b, 0, data, 0, b.length);
		    
		    return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Null data stores numBytes zero bytes, unlike the disk version's empty file. Errors are only
     * printed, not rethrown.
     */
    protected void setRecord( String path, byte[] newData, int offset, int numBytes ) {
        try {
            byte[] b = new byte[numBytes];
            
            if( newData != null ) {
                System.arraycopy(newData, offset, b, 0, numBytes);
            }

            virtualFiles.put(path, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    
	/**
	 * Errors are printed rather than thrown as RecordStoreException.
	 */
	protected void saveRecordStoreState() throws RecordStoreException {
	    try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
	        
	        saveRecordStore(dos);
	        
	        virtualFiles.put(folderPath + name + ".rs", baos.toByteArray());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
