/*
 * Keeps MIDP record stores on disk, with one index file per store (its name plus ".rs") and one
 * file per record, named after the store and the record id. Opening goes through
 * openNamedRecordStore, which cleans the names, builds a suite-prefixed store name, checks whether
 * the index exists and then builds either this class or the in-memory VirtualRecordStore. The
 * constructor loads the id list; addRecord, the public setRecord and deleteRecord write or remove
 * a record file and then rewrite the index. The path-based protected methods are the hooks the
 * in-memory subclass overrides. The static folderPath and maxSize are shared by all open stores.
 */
package javax.microedition.rms;

import emulator.GLEmulator;
import emulator.LogFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class RecordStore {

    //simple layout for record in RecordStore
    //
    //lastRecordID (int)
    //record count (int)
    //list of recordId (count*int)
    //
    //record file is (name_recordId)
    //data

	static String folderPath = GLEmulator.rmsFolder;
	
    /**
     * Suite-prefixed store name, such as "Game__scores", used as the stem of the index and record
     * file names.
     */
    String name;
	/**
	 * Integer record ids in the order they were added; this order is written to the index and read
	 * back unchanged.
	 */
	Vector records = new Vector();
	/**
	 * lastRecordId is the highest id handed out so far; deleting a record does not lower it, so
	 * ids are not reused.
	 */
	int lastRecordId,version = 1;
	
    /**
     * One size limit for every store, compared against the sum of a store's record sizes.
     */
    static int maxSize = Integer.MAX_VALUE;
    
    public RecordStore(String name, boolean exists)
        throws RecordStoreException,
            RecordStoreNotFoundException, RecordStoreFullException {
        this.name = name;
        
        LogFrame.print("records = {");

        // Any read failure, such as a missing or truncated index, is swallowed. The store then
        // keeps whatever ids were read before the failure; the index is closed all the same.
        DataInputStream f = null;
        try {
	        if (exists) {
	            // Read through the overridable hook so the in-memory subclass can supply the index
	            // bytes instead of a file.
	            f = new DataInputStream(getRecordStoreInputStream(folderPath + name + ".rs"));
	            lastRecordId = f.readInt();
	            
	            int count = f.readInt();
	            for( int i = 0; i < count; i++ ) {
	            	int record = f.readInt();
	            	records.add(new Integer(record));
	            	
	            	LogFrame.print(record + ", ");
	            }
	            
	            f.close();
	        } else {
	        	lastRecordId = 0;
	        }
        } catch (Exception e) {
            try { if (f != null) f.close(); } catch (IOException e2) {}
        }
        
        LogFrame.println("} " + "count=" + records.size());
        
        if( !exists && getSizeAvailable() < 0 ) {
            LogFrame.println("Record store system storage is full: " + name);
            
            throw new RecordStoreFullException("Record store system storage is full: " + name);
        }
    }
	
    protected InputStream getRecordStoreInputStream(String path) throws IOException {
    	return new FileInputStream(path);
    }
    
    /**
     * Static, so it cannot be overridden; openNamedRecordStore chooses this or the
     * VirtualRecordStore version itself.
     */
    static boolean fileExists(String path) {
    	return new File(path).exists();
    }

	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
		LogFrame.println("enumerateRecords");
		
		return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
	}

	/**
	 * Example: name "/hi:score" with suite "My Game" loses its leading slash, becomes "hi_score",
	 * and maps to folderPath + "My Game__hi_score.rs".
	 */
	static RecordStore openNamedRecordStore(String recordStoreName, String vendorName, String suiteName, boolean createIfNecessary,
		int authmode, boolean writable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {

		LogFrame.println("openRecordStore: " + recordStoreName + " suiteName=" + suiteName);
		
		// Only one leading separator is stripped; any later separators become '_' in the loop
		// below.
		if( recordStoreName.startsWith("\\") || recordStoreName.startsWith("/") ) {
			recordStoreName = recordStoreName.substring(1);
		}

		char[] badSymbols = new char[]{'\\','/',':','*','?','<','>','|'};
		for (int i = 0; i < badSymbols.length; i++) {
			recordStoreName = recordStoreName.replace(badSymbols[i], '_');
			suiteName = suiteName.replace(badSymbols[i], '_');
		}

		// In applet mode (the game on the class path, no jar) the stores are kept in memory.
		boolean virtual = GLEmulator.midletJar.equals("");
		String path = folderPath + suiteName + "__" + recordStoreName + ".rs";
		boolean exists = virtual ? VirtualRecordStore.fileExists(path) : fileExists(path);

		// A missing store is an error only when the caller did not ask for it to be created.
		if( !exists && !createIfNecessary ) {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
		
		return virtual ? new VirtualRecordStore(suiteName + "__" + recordStoreName, exists) : new RecordStore(suiteName + "__" + recordStoreName, exists);
	}
	
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
	    throws RecordStoreException,
	        RecordStoreFullException,
	        RecordStoreNotFoundException {
	    return openRecordStore(recordStoreName, createIfNecessary, 0, true);
	}
	
	public static RecordStore openRecordStore(String recordStoreName,
        boolean createIfNecessary, int authmode, boolean writable) throws RecordStoreException,
        RecordStoreFullException, RecordStoreNotFoundException {
	    // The suite name comes from the MIDlet-Name property, so stores opened this way are
	    // grouped under the running game.
	    return openNamedRecordStore(recordStoreName, "", GLEmulator.getAppProperty("MIDlet-Name", false), createIfNecessary, authmode, writable);
	}

	public static RecordStore openRecordStore(String recordStoreName, String vendorName, String suiteName)
	        throws RecordStoreException, RecordStoreNotFoundException, SecurityException, IllegalArgumentException {
	    // createIfNecessary is false here, so a store that does not exist throws
	    // RecordStoreNotFoundException.
	    return openNamedRecordStore(recordStoreName, vendorName, suiteName, false, 0, false);
	}


	public static void deleteRecordStore(String recordStoreName)
        throws RecordStoreException, RecordStoreNotFoundException {
            
		LogFrame.println("deleteRecordStore");
		
		// Passing false means a missing store throws RecordStoreNotFoundException before anything
		// is deleted.
		RecordStore r = openRecordStore(recordStoreName, false);
        r.deleteRecordStore();
    }

	// delete this Record Store
	protected void deleteRecordStore() {
		// Walks backwards because deleteRecord removes the id from records; going forwards would
		// skip the entry after each removal. Each call also rewrites the index before the index
		// itself is deleted.
		for( int i = records.size() - 1; i >= 0; --i ) {
			Integer recordId = (Integer) records.get(i);

			deleteRecord(recordId.intValue());
		}
		
		deleteRecordStorePath(folderPath + name + ".rs");
	}
	
    /**
     * Hook overridden by the in-memory subclass to drop a map entry instead of a file.
     */
    protected void deleteRecordStorePath(String path) {
		try {
			new File(path).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static String[] listRecordStores() {
        // Listing is not supported
        LogFrame.println("listRecordStores");
        
        return null;
    }
    
    /**
     * Ids are unique because they come from an incrementing counter, so the first match is the
     * only one. An unknown id only logs FAIL and throws nothing.
     */
    public void deleteRecord(int recordId) {
    	LogFrame.print("deleteRecord " + recordId + ": ");
    	
        try {
        	for(int i = records.size() - 1; i >= 0; --i) {
        		if( ((Integer) records.get(i)).intValue() == recordId ) {
        			records.removeElementAt(i);
        			deleteRecord(folderPath + name + "_" + recordId);
        			saveRecordStoreState();
        			
        			LogFrame.println("OK");
        			return;
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogFrame.println("FAIL");
    }

	protected void deleteRecord(String path) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		try {
			new File(path).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		LogFrame.print("getRecord " + recordId + ", ");
		
		if( !recordExists(recordId) ) {
			throw new InvalidRecordIDException("recordId=" + recordId);
		}
		
		int count = getRecordImpl(recordId, buffer, offset);

		LogFrame.println("" + count + " bytes");
		
		return count;
	}
	
	/**
	 * Copies the whole record file into buffer at offset and returns its length; any read error is
	 * printed and 0 is returned.
	 */
	protected int getRecordImpl(int recordId, byte[] buffer, int offset) {
		try {
			File f = new File(folderPath + name + "_" + recordId);
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			
			int size = (int) f.length();
			dis.readFully(buffer, offset, size);
			
			dis.close();
			
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns a new array holding the whole record, or null if reading it failed.
	 */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		LogFrame.print("getRecord " + recordId + ", ");
		
	    if( !recordExists(recordId) ) {
	        throw new InvalidRecordIDException("recordId=" + recordId);
	    }
	    
		byte[] record = getRecordImpl(recordId);
		
		LogFrame.println("" + (record != null ? record.length : 0) + " bytes");
		
		return record;
	}

    protected byte[] getRecordImpl(int recordId) {
		try {
		    File f = new File(folderPath + name + "_" + recordId);
		    byte[] data = new byte[(int) f.length()];
		
		    DataInputStream dis = new DataInputStream(new FileInputStream(f));
		    dis.readFully(data);
		    dis.close();
		    
		    return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getNumRecords() {
		return records.size();
	}

    /**
     * Matches the id addRecord will assign next, because addRecord pre-increments lastRecordId.
     */
    public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
        return lastRecordId + 1;
    }
    
    /**
     * Linear scan of the id list; the record file itself is not checked.
     */
    protected boolean recordExists(int recordId) {
    	boolean exist = false;
    	for(int i = 0; i < records.size(); ++i) {
    		if( ((Integer) records.get(i)).intValue() == recordId ) {
    			exist = true;
    		}
    	}	
    	return exist;
    }

    /**
     * Example: with maxSize 100 and records totalling 80 bytes, getSizeAvailable is 20, so adding
     * 30 bytes throws RecordStoreFullException before any id is used.
     */
    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException,
	    RecordStoreException, RecordStoreFullException {
        LogFrame.print("addRecord " + numBytes + " bytes, ");
        
	    if( getSizeAvailable() < numBytes ) {
            LogFrame.println("Record store system storage is full: " + name);
            
            throw new RecordStoreFullException("Record store system storage is full: " + name);
        }
	    
	    int id = ++lastRecordId;
	    
	    LogFrame.println("id=" + id);
	    
	    records.add(new Integer(id));
	    setRecord(folderPath + name + "_" + id, data, offset, numBytes);
	    
	    saveRecordStoreState();
	    
	    // Equals id, since lastRecordId was just incremented to it.
	    return lastRecordId;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException,
			           InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		LogFrame.println("setRecord " + recordId + ", " + numBytes +" bytes");
		
		// The size check runs before the id check, so a full store reports
		// RecordStoreFullException even for an unknown id. It compares numBytes against the free
		// space without subtracting the record's current size.
		if( getSizeAvailable() < numBytes ) {
		    LogFrame.println("Record store system storage is full: " + name);
            
            throw new RecordStoreFullException("Record store system storage is full: " + name);
		}
		if( !recordExists(recordId) ) {
		    throw new InvalidRecordIDException("recordId=" + recordId);
		}
		
		setRecord(folderPath + name + "_" + recordId, newData, offset, numBytes);
		saveRecordStoreState();
	}

	/**
	 * FileOutputStream creates or truncates the file, so null data leaves an empty record of zero
	 * bytes.
	 */
	protected void setRecord( String path, byte[] newData, int offset, int numBytes ) throws RecordStoreException {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            
            if( newData != null ) {
                fos.write(newData, offset, numBytes);
            }

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordStoreException("Can not write record " + path);
        }
	}
	
	/**
	 * Overwrites the whole index with the current lastRecordId and id list; saveRecordStore closes
	 * the stream.
	 */
	protected void saveRecordStoreState() throws RecordStoreException {
	    try {
	        DataOutputStream dos = new DataOutputStream(new FileOutputStream(folderPath + name + ".rs"));
	        saveRecordStore(dos);
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new RecordStoreException("Can not save RecordStore state");
	    }
	}

    public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
        // Only the index is rewritten; nothing marks the store closed, so later calls on it still
        // work.
        saveRecordStoreState();
    }

    /**
     * The size is found by reading the entire record into memory.
     */
    public int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
    	if( !recordExists(recordId) ) {
	        throw new InvalidRecordIDException("recordId=" + recordId);
	    }
    	
        byte[] record = getRecordImpl(recordId);
        if (record == null) {
            throw new RecordStoreException("recordId=" + recordId);
        }
        return record.length;
    }

    /**
     * Each record is read in full to add up its length; records that fail to read add nothing to
     * the total.
     */
    public int getSize() throws RecordStoreNotOpenException {
		int size = 0;
		
		for(int i = 0; i < records.size(); ++i) {
			try {
				Integer recordId = (Integer) records.get(i);
				if( recordExists(recordId) ) {
					size += getRecordSize(recordId);
				}
			} catch (InvalidRecordIDException e) {
			} catch (RecordStoreException e) {
			}
		}
		
		return size;
	}

    public int getSizeAvailable() throws RecordStoreNotOpenException {
        // With the default maxSize of Integer.MAX_VALUE this stays positive until records total
        // over 2 GB.
        return maxSize - getSize();
    }


    /**
     * Returns the version of this <code>RecordStore</code>,
     * which is always 1.
     */
	public int getVersion() throws RecordStoreNotOpenException {
	    return version;
	}
	
	/**
	 * Writes the layout described at the top of the class, then closes dos, so callers must not
	 * write to it afterwards.
	 */
	protected void saveRecordStore(DataOutputStream dos) throws IOException {
	    dos.writeInt(lastRecordId);
	    
	    dos.writeInt(records.size());
	    
	    LogFrame.println("saveRecordStore state, record count=" + records.size());
	    
	    for( int i = 0; i < records.size(); i++ ) {
	    	dos.writeInt(((Integer) records.get(i)).intValue());
	    }
	    dos.close();
	}

	public static void setRMSMaximumSize( int size ) {
		LogFrame.println("RMS maximum size: " + size + " bytes");
		
		// Any negative size removes the limit; for example, -1 sets maxSize to Integer.MAX_VALUE.
		maxSize = size >= 0 ? size : Integer.MAX_VALUE;
	}
	
	public static void setRMSFolder( String folder ) {
		
		// Paths are concatenated directly, so "rms" becomes "rms" + File.separator. Already open
		// stores build paths from folderPath on each call, so they follow the new folder too.
		if( !folder.endsWith("\\") && !folder.endsWith("/") ) {
			folder += File.separator;
		}
		
		folderPath = folder;
	}
}
