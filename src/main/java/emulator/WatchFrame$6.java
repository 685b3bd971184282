package emulator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.objectweb.asm.Type;

class WatchFrame$6
{
	Vector matches;
	Class targetClass;
	String name;

	WatchFrame$6(WatchFrame owner,String text) {
		this.owner = owner;
		matches = new Vector();
		name = text;
	}

	public boolean populate(Class clazz,String filter) {
		targetClass = clazz;
		matches.removeAllElements();
		Field[] fields;
		// For arrays the entries are index strings "0" to length-1, with the length taken from
		// owner.context rather than clazz.
		if (clazz.isArray()) {
			int count = Array.getLength(owner.context);
			for (int i=0;i<count;i++)
				matches.add(Integer.toString(i));
		}
		else {
			fields = Memory.getAllFields(clazz);
			for (int i=0;i<fields.length;i++) {
				// A null filter keeps every field; otherwise owner.filterText decides for each
				// name.
				if ((filter == null) || (owner.filterText(fields[i].getName()))) {
					// Final fields are not listed, yet every filtered field is still made
					// accessible; one that cannot be opened (a JDK class's) is left out.
					if (fields[i].trySetAccessible()//bypass private
							&& !Modifier.isFinal(fields[i].getModifiers()))
						matches.add(fields[i]);
				}
			}
		}
		return matches.size() > 0;//true if anything matched
	}

	public String toString() {
		return ObfuscatorMapping.getClassNameDisplay(Type.getType(targetClass).getClassName());
	}

	private final WatchFrame owner;
}
