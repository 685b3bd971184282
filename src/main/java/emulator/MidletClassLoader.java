/*
 * Loads MIDlet classes that the parent loader cannot find. It reads the bytes from the configured
 * jar or, when no jar is set, from a class directory. It rewrites them through CustomClassAdapter
 * and, if enabled, checks API usage against the untouched bytes before defining the class.
 */
package emulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class MidletClassLoader extends ClassLoader {

	public MidletClassLoader(ClassLoader parent) {
		super(parent);
	}

	protected Class findClass(String className) throws ClassNotFoundException {
		try {
			if (!GLEmulator.midletJar.equals("")) {
				JarFile jar = new JarFile(GLEmulator.midletJar);
				// Class names map to entry paths by replacing dots, so "a.b.C" becomes
				// "a/b/C.class".
				ZipEntry entry = jar.getEntry(className.replace('.', '/')
						+ ".class");
				if (entry != null) {
					InputStream is = jar.getInputStream(entry);
					byte[] data = new CustomClassAdapter().transform(is);
					if (GLEmulator.checkApiUsage) {
						ApiRegistry.verifyClass(className, jar
								.getInputStream(entry));
					}
					jar.close();
					return defineClass(className, data, 0, data.length);
				}
				jar.close();
			} else if (GLEmulator.midletClassPath != null) {
				File clazzFile = new File(GLEmulator.midletClassPath + "/"
						+ className.replace('.', '/') + ".class");
				if (clazzFile.exists()) {
					FileInputStream is = new FileInputStream(clazzFile);
					byte[] data = new CustomClassAdapter().transform(is);
					if (GLEmulator.checkApiUsage) {
						// A second stream is opened because the transform consumed the first one,
						// so verification sees the original bytes.
						ApiRegistry.verifyClass(className,
								new FileInputStream(clazzFile));
					}
					return defineClass(className, data, 0, data.length);
				}
			}
		} catch (Exception weDontCare) {
			// Any failure is printed, and lookup falls through to the base findClass, which throws
			// ClassNotFoundException.
			weDontCare.printStackTrace();
		}
		return super.findClass(className);
	}

	public InputStream getResourceAsStream(String name) {
		return super.getResourceAsStream(name);
	}

}
