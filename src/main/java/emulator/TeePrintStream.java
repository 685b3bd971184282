/*
 * Copies everything printed to standard output and standard error into a file while still passing
 * it to the console; each write goes to the file first, then to the console.
 */
package emulator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Duplique la sortie standard et la sortie d'erreurs dans un fichier.
 */

class TeePrintStream extends PrintStream {
	
	PrintStream fileOut;
	
	public TeePrintStream (String filename) throws IOException {
		// Captures the console stream before setOut replaces it, so the super writes never come
		// back into this object.
		super (System.out, true);
		fileOut = new PrintStream (new FileOutputStream (filename));
		System.setOut (this);
		System.setErr (this);
	}

	public void flush() {
		fileOut.flush ();
		super.flush ();
	}

	public void write (byte[] buf){
		try {
			fileOut.write (buf);
			super.write (buf, 0, buf.length);
		} catch (IOException cysExc){ 
		}
	}

	public void write(byte[] buf, int off, int len){
		fileOut.write (buf, off, len);
		super.write (buf, off, len);
	}

	public void write(int b){
		fileOut.write (b);
		super.write (b);
	}
}
