/*
 * Estimates the memory a running game uses by walking its objects through reflection. scanRoots
 * starts from the static fields of every game class plus the MIDlet and canvas. traverse records
 * each reachable object once in objectEntries, keyed by the object, and groups the records into
 * per-class ClassEntry objects in classEntries, keyed by class name. sizeof gives each record a
 * byte estimate from its fields, a fixed header and the payload of arrays, strings and images;
 * getTotalObjectSize sums the per-class totals. Field lists and per-class instance sizes are
 * cached in static tables, and the skip and allow tables steer which classes are entered.
 */
package emulator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Object3D;

import org.objectweb.asm.Type;

public class Memory {


	/**
	 * Zero means not yet computed, so a scan that sums to zero is repeated on every call.
	 */
	static int cachedBytecodeSize;
	/**
	 * Class to Field[] with inherited fields first; never cleared.
	 */
	static Hashtable fieldCache=new Hashtable();
	/**
	 * Class to Integer instance-field size, filled only when an instance is sized.
	 */
	static Hashtable sizeCache=new Hashtable();
	static Hashtable skipClasses=new Hashtable(); // className->className
	static Hashtable allowClasses=new Hashtable(); // className->className
	static AllocationTracker tracker=new AllocationTracker();
	
	static Class longArrayClass, intArrayClass,shortArrayClass,byteArrayClass,booleanArrayClass,
		stringClass,imageClass,image2DClass,inputStreamClass;

	static {
		// these will not be traversed for references
		String[] names=new String[]{
				"javax.microedition.lcdui.Displayable", "javax.microedition.lcdui.Canvas",
		};
		for (int i=0; i<names.length; i++)
			skipClasses.put(names[i],names[i]);
		
		// classes inside a package whose fields are still traversed
		names=new String[]{
				"com.nttdocomo.ui.maker.ImageImpl",
		};
		for (int i=0; i<names.length; i++)
			allowClasses.put(names[i],names[i]);
	}
	public static void addAllowClass(String className) {
		allowClasses.put(className,className);
	}
	
	static Field[] getAllFields(Class c) {
		Field[] f=(Field[]) fieldCache.get(c);
		if (f!=null) return f;
		Vector v=new Vector();
		collectFields(c, v);
		f=new Field[v.size()];
		for (int i=0; i<f.length; i++)
			f[i]=(Field) v.get(i);
		fieldCache.put(c,f);
		return f;
	}
	static void collectFields(Class c, Vector result) {
		// The check runs before the recursion to the superclass, so a skipped class also hides its
		// ancestors: for a subclass of Canvas only the subclass's own fields are kept.
		if (skipClasses.containsKey(c.getName())) return; 
		if (c.getSuperclass()!=null)
			collectFields(c.getSuperclass(),result);
		try {
			Field[] f=c.getDeclaredFields();
			for (int i=0; i<f.length; i++)
				result.add(f[i]);
		} catch (NoClassDefFoundError e) {
			System.out.println("Class not found: "+e);
		}
	}
	
	public static int getTotalByteCodeSize() {
		if (cachedBytecodeSize!=0) {
			return cachedBytecodeSize;
		}
		
		try {
			// Adds the uncompressed .class entry size of each non-interface game class. A missing
			// entry or a failed load throws, and the catch keeps the partial sum gathered so far.
			JarFile jar=new JarFile(GLEmulator.midletJar);
			for (Enumeration e=GLEmulator.midletClassNames.elements(); e.hasMoreElements();) {
				String className=(String) e.nextElement();
				Class cl=Class.forName(className,false,GLEmulator.getMIDletClassLoader());
				if (cl.isInterface()) continue;
				ZipEntry entry=jar.getEntry(className.replace('.','/')+".class");
				cachedBytecodeSize+=entry.getSize();
			}
			jar.close();
		} catch (Exception e) {
			
		}
		return cachedBytecodeSize;
	}	
	/**
	 * Counts only fields declared by cl itself. A null instance counts static fields and an
	 * instance counts non-static ones, skipping final primitives; a long counts 8 bytes and any
	 * other kept field 4. Example: instance fields int a, long b and Object c give 4+8+4=16, plus
	 * the 15-byte header, 31.
	 */
	public static int sizeof(Class cl, Object instance) {
		int size=0;
		Integer from_cache=(Integer)sizeCache.get(cl);
		// Only instance sizes are cached, so static sizes are recomputed on each call.
		if (from_cache!=null && instance!=null) {
			size=from_cache.intValue();
		}
		else {
			Field f[]=cl.getDeclaredFields();
			for (int i=0; i<f.length; ++i) {
				Field fi=f[i];
				Class fcl=fi.getType();
				if (Modifier.isFinal(fi.getModifiers()) && fcl.isPrimitive()) continue; // final primitives
				if (!Modifier.isStatic(fi.getModifiers()) && instance==null) continue; // skip non-static for class-only sizeof
				if (Modifier.isStatic(fi.getModifiers()) && instance!=null) continue; // skip static for instance sizeof
				if (fcl == long.class) size += 8;
				else size += 4;
			}
			if (instance!=null) {
				sizeCache.put(cl,new Integer(size));
			}
		}
		
		// object header plus the data held by arrays, strings and images
		if (instance!=null) {
			size+=0x0f;
			
			// Array and library classes are resolved on first use and kept in statics. Payload is
			// per element for arrays (4 for boolean), 2 per char for strings and 2 per pixel for
			// images, so a 100x50 image adds 10000. Object arrays count 4 per slot, because their
			// elements are sized when traversed.
			if (cl==(longArrayClass!=null?longArrayClass:(longArrayClass=classForName("[J")))) size+=8*Array.getLength(instance);
			else if (cl==(intArrayClass!=null?intArrayClass:(intArrayClass=classForName("[I")))) size+=4*Array.getLength(instance);
			else if (cl==(shortArrayClass!=null?shortArrayClass:(shortArrayClass=classForName("[S")))) size+=2*Array.getLength(instance);
			else if (cl==(byteArrayClass!=null?byteArrayClass:(byteArrayClass=classForName("[B")))) size+=1*Array.getLength(instance);
			else if (cl==(booleanArrayClass!=null?booleanArrayClass:(booleanArrayClass=classForName("[Z")))) size+=4*Array.getLength(instance);
			else if (cl==(stringClass!=null?stringClass:(stringClass=classForName("java.lang.String")))) size+=2*((String)instance).length();
			else if (cl==(imageClass!=null?imageClass:(imageClass=classForName("javax.microedition.lcdui.Image")))) { 
				Image image=(Image) instance;
				size+=image.getWidth()*image.getHeight()*2;
			}
			else if (cl==(image2DClass!=null?image2DClass:(image2DClass=classForName("javax.microedition.m3g.Image2D")))) { 
				Image2D image=(Image2D) instance;
				size+=image.getWidth()*image.getHeight()*2;
			}
			else if (cl.isArray())  size+=4*Array.getLength(instance); // Object array
		}
		return size;
	}

	/**
	 * Per-class totals: staticSize from the class's static fields, plus the sum of the sizes of
	 * its recorded instances.
	 */
	static class ClassEntry implements Comparable {
		String name;
		int staticSize,referencedSize;
		Vector objects=new Vector(); 
		
		public void add(ObjectEntry e) {
			objects.add(e);
			referencedSize+=e.size;
		}
		public int total() {
			return staticSize+referencedSize;
		}
		ClassEntry(Class type) {
			try {
				name=type.getName();			
				staticSize=sizeof(type,null); // just static fields 
				referencedSize=0; // accumulated as objects are added
				// Replaces the raw getName value with its display form; if that throws, the raw
				// name set first remains.
				name=ObfuscatorMapping.getClassNameDisplay(Type.getType(Type.getDescriptor(type)).getClassName());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		public String toString() {
			return "";
		}
		/**
		 * Orders entries by display name.
		 */
		public int compareTo(Object o) {
			return name.compareTo(((ClassEntry)o).name);
		}
	}
	static class ObjectEntry {
		String path;
		Object object;
		int size;
		ObjectEntry(String path, Object object) {
			this.path=path;
			this.object=object;
			size=sizeof(object.getClass(),object); // just this object's fields (references are traversed separately)
		}		
	}	
	/**
	 * Scans the object tree and stores the references 
	 */
	static void scanRoots(Hashtable classEntries,Hashtable objectEntries,boolean fast) {
		// Both tables are cleared so each scan starts fresh.
		classEntries.clear();
		objectEntries.clear();
		
		for (int i=0;i<GLEmulator.midletClassNames.size();i++) {
			try {
				String sClass=(String) GLEmulator.midletClassNames.get(i);
				Class classObj=Class.forName(sClass,false,GLEmulator.getMIDletClassLoader());
				// A null instance makes traverse read only static fields; a failure on one class
				// is printed and the scan goes on.
				traverse(classObj,null,sClass,classEntries,objectEntries,fast);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		}
		// The MIDlet and canvas are also walked as instances, with bracketed labels as their
		// paths.
		traverse(GLEmulator.pMidlet.getClass(),GLEmulator.pMidlet,"[pMidlet]",classEntries,objectEntries,fast);
		traverse(GLEmulator.pCanvas.getClass(),GLEmulator.pCanvas,"[pCanvas]",classEntries,objectEntries,fast);
	}		
	/**
	 * Returns the number of dots plus one, so "a.b.c" gives 3 and "abc" gives 1; used only to
	 * compare path depths.
	 */
	static int countDots(String s) {
		int level=0,index=-1;
		do {
			level++;
			index=s.indexOf('.',index+1);
		} while (index>=0);
		return level;
	}
	
	/**
	 * Scans the object tree and stores the references 
	 */
	static void traverse(Class type,Object object,String path,Hashtable classEntries,Hashtable objectEntries, final boolean fast) {
		String className=type.getName();
		ClassEntry classEntry=(ClassEntry) classEntries.get(className);
		// Checked before an entry is created, so skipped classes never get a ClassEntry.
		if (skipClasses.containsKey(className)) return;
		if (type.isInterface()) return;
		
		// if class collection doesn't exist, create it
		if (classEntry==null) {
			classEntry=new ClassEntry(type);
			classEntries.put(className,classEntry);
		}
		
		// add to object collection
		if (object!=null) {			
			// This check stops cycles. Hashtable matches keys with equals and hashCode, so
			// distinct objects that compare equal are recorded once.
			if (objectEntries.containsKey(object)) {
				// path compression
				if (!fast) {
					ObjectEntry curEntry=(ObjectEntry) objectEntries.get(object);
					// In full mode the path with fewer dots is kept; array indices add no dots, so
					// "a[3]" ranks as shallow as "a".
					if (countDots(path)<countDots(curEntry.path))
						curEntry.path=path; 
				}
				return; // already processed, no need to traverse again!
			}
			// this object has not been processed yet: store it in the object collection
			ObjectEntry objectEntry=new ObjectEntry(path,object);
			// add object to class
			classEntry.add(objectEntry);
			objectEntries.put(object,objectEntry);
		}		
		
		// iterate over all object fields
		if (object!=null && type.isArray()) {
			if (type.getComponentType().isPrimitive())
				return;
			
			// an array
			for (int i=0;i<Array.getLength(object);i++) {
				Object arr_object=Array.get(object,i);
				if (arr_object!=null) {
					// Fast mode passes empty paths to avoid building strings.
					traverse(arr_object.getClass(),arr_object,fast?"":path+'['+i+']',classEntries,objectEntries, fast);
				}
			}
		} else
		if (object!=null && object instanceof Vector) {
			for (Enumeration en=((Vector)object).elements(); en.hasMoreElements();) {
				final Object arr_object=en.nextElement();
				if (arr_object!=null) {
					traverse(arr_object.getClass(),arr_object,fast?"":path+"(VectorElement)",classEntries,objectEntries, fast);
				}
			}
		} else
		if (object instanceof Hashtable) {
			for (Enumeration en=((Hashtable)object).keys(); en.hasMoreElements();) {
				final Object key=en.nextElement();
				final Object value=((Hashtable)object).get(key);
				// Only values are walked; each key appears in the path through its toString.
				traverse(value.getClass(),value,fast?"":path+"(HashtableKey="+key+")",classEntries,objectEntries, fast);
			}
		} else
		if (object instanceof Object3D) {
			if (fast) {
				Object3D o3d=(Object3D) object;
				// getReferences(null) returns the reference count, and a second call fills an
				// array of that size.
				int count=o3d.getReferences(null);
				if (count>0) {
					Object3D[] refs=new Object3D[count];
					o3d.getReferences(refs);
					for (int i=0;i<count;i++) {
						Object3D r=refs[i];
						traverse(r.getClass(),r,"",classEntries,objectEntries, fast);
					}
				}				
			} else {
				// go through Object3D tree
				for (Enumeration e=MemoryViewFrame.treeBuilder.getTree((Object3D) object).elements(); e.hasMoreElements();) {
					Object3DTreeNode etry=(Object3DTreeNode) e.nextElement();
					final Object o=etry.getUserObject();
					traverse(o.getClass(),o,path+etry.label, classEntries, objectEntries, false);
				}
			}				
		} else	
		if (type.getPackage()!=null && type.getClassLoader()!=GLEmulator.getMIDletClassLoader()
			&& !(inputStreamClass==null?(inputStreamClass=classForName("java.io.InputStream")):inputStreamClass).isAssignableFrom(type)
			&& !allowClasses.containsKey(className)
			)
			{
				// classes inside a package, other than the game's, are not traversed
		} else {
			// all other classes, traverse their fields
			Field[] f=getAllFields(type);
			for (int z=0; z<f.length; ++z) {
				final String descr=f[z].getName();
				final int  modifiers=f[z].getModifiers();
				if (Modifier.isFinal(modifiers) && f[z].getType().isPrimitive()) continue; // final primitives
				// With an instance, static fields are read as well; objects reached again this way
				// are stopped by the objectEntries check.
				if (!Modifier.isStatic(modifiers) && object==null) continue; // only static fields without an instance
				try {
					f[z].setAccessible(true);
					Object value=f[z].get(object);
					if (f[z].getType().isPrimitive()) {
						continue;
					}
					if (value!=null) {
						traverse(value.getClass(),value,fast?"":(path+'.'+descr),classEntries,objectEntries, fast);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The key is the raw getName value; a null or unknown name gives an empty Vector.
	 */
	static Vector getObjectsOfClass(Hashtable classEntries, String className) {
		Vector result=new Vector();
		if (className!=null) {
			ClassEntry treeClassEntry=(ClassEntry) classEntries.get(className);
			if (treeClassEntry!=null) {
				for (Enumeration objects=treeClassEntry.objects.elements(); objects.hasMoreElements();) {
					ObjectEntry treeObjectEntry=(ObjectEntry) objects.nextElement();
					result.add(treeObjectEntry.object);
				}
			}
		}
		return result;
	}

	public static int getTotalObjectSize(Hashtable classEntries) {
		int totalSize=0;
		for (Enumeration classes=classEntries.elements(); classes.hasMoreElements();) {
			ClassEntry treeClassEntry=(ClassEntry) classes.nextElement();
			totalSize+=treeClassEntry.total();
		}
		return totalSize;
	}
	/**
	 * Turns the checked exception into an error, so the method can be used inside the lazy field
	 * expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
