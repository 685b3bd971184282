package emulator;

/**
 * Position lues dans une ressource.
 */

class ReadRecord {
	/**
	 * Stored in the resource entry under the stream position reached after the read.
	 */
	int offset;			// Un offset lu
	int length;			// La longueur lue
	/**
	 * Number of reads that ended at this same position.
	 */
	int hits;
}
