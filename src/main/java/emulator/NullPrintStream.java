/*
 * Builds a print stream whose sink discards every byte, and installs it as System.out and
 * System.err.
 */
package emulator;

import java.io.OutputStream;
import java.io.PrintStream;

class NullPrintStream extends PrintStream {

	public NullPrintStream() {
		super(new OutputStream() {
			public void write(byte b[]) {
			}

			public void write(byte b[], int off, int len) {
			}

			public void write(int b) {
			}
		}, true);
		System.setOut(this);
		System.setErr(this);
	}
}
