/*
 * A byte-array stream that reports its use of a named resource to the ResourceManager entry with
 * that name. On creation it becomes the entry's handle and adds one to its count; each bulk read
 * logs a ReadRecord and adds one to its hits, and close clears the handle. Each of these steps
 * calls activate on the entry.
 */
package emulator;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Tracker les entrées-sorties sur les ressources.
 */

class TrackedByteArrayInputStream extends ByteArrayInputStream {
	
	String resourceName;

	TrackedByteArrayInputStream (byte[] data, String resourceName) {
		super (data);
		this.resourceName = resourceName;
		StatefulEntry entry = ResourceManager.findEntryByName (resourceName);
		if (entry != null) {
			entry.handle = this;
			entry.count ++; 
			entry.activate ();
		}
	
	}

	// Retourn la position en cours
	
	int position () {
		return pos;
	}

	// Retourne le nombre d'octets lus dans le buffer, -1
	// en fin de flux.
	
	public int read (byte[] b, int off, int len) {
		int offset1 = position ();
		int length1 = super.read (b, off, len);
		StatefulEntry entry = ResourceManager.findEntryByName (resourceName);
		if (entry != null) {
			// The key is the position after the read: reading 16 bytes from offset 32 stores key
			// 48 with offset 32 and length 16, and repeating that read only adds hits.
			Integer integer = new Integer (pos);
			ReadRecord record = (ReadRecord) entry.properties.get (integer);
			if (record == null) {
				record = new ReadRecord ();
				record.offset = offset1;
				record.length = length1;
				entry.properties.put (integer, record);
			}

			record.hits ++;
			entry.activate ();
		}
		return length1;
	}

	// Désactive le stream
	
	public void close () throws IOException {
		super.close ();
		// Here the entry is found by this stream rather than by resourceName.
		StatefulEntry entry = ResourceManager.findEntryByStream (this);
		if (entry != null) {
			entry.handle = null;
			entry.activate ();
		}
	}
	
}
