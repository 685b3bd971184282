/*
 * Keeps one console window whose BeanShell interpreter reads the JConsole on a daemon thread, so
 * it never keeps the JVM running. getInstance creates the window on first use, and the constructor
 * records itself as instance.
 */
package emulator;

import bsh.Interpreter;
import bsh.util.JConsole;

import javax.swing.JFrame;

/**
 * BeanShell console: Java statements typed here run in the emulator's JVM, and name the game's classes.
 */
public class ConsoleFrame extends JFrame {

	static ConsoleFrame instance;

	JConsole console = new JConsole();
	Interpreter interpreter = new Interpreter(console);

	public ConsoleFrame() {
		setTitle("BeanShell Console");
		getContentPane().add(console);
		setSize(500, 400);
		// the game's classes are in the MIDlet class loader
		interpreter.setClassLoader(GLEmulator.getMIDletClassLoader());
		Thread thread = new Thread(interpreter, "BeanShell");
		thread.setDaemon(true);
		thread.start();
		instance = this;
	}

	static ConsoleFrame getInstance() {
		if (instance == null)
			instance = new ConsoleFrame();
		return instance;
	}
}
