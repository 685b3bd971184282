/*
 * Keeps named groups of optional phone APIs, each a set of member signatures or package prefixes
 * with an enabled flag, and checks one compiled class against them. verifyClass reads the class
 * bytes with ASM and warns unless the class file version maps to target 1.1. It then runs the
 * class through a ClassHeaderReader, which wraps each method visitor in a ByteShortChecker. Those
 * checkers collect every invoked member into the shared memberOwners table, and note byte and
 * short fields and locals when verbose is on. Afterwards the superclass, the interfaces and the
 * sorted invoked members are looked up with findOwner, and any that belong to a disabled group are
 * logged.
 */
package emulator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * One API group: a lookup key, a display name, the member entries it covers and whether the
 * current device supports it. Instances are created only in the static initializer and register
 * themselves in registries.
 */
class ApiRegistry {

	/**
	 * All groups by key, filled by the constructor; every static method here walks it in
	 * unspecified Hashtable order.
	 */
	private static final Hashtable /*<String, ApiRegistry>*/ registries = new Hashtable();
	/**
	 * Invoked members of the class being verified, each mapped to itself; cleared at the start of
	 * each verifyClass call and filled by ByteShortChecker.visitMethodInsn.
	 */
	private static final Hashtable /*<String, String>*/ memberOwners = new Hashtable();

	/**
	 * When false, ByteShortChecker neither records nor prints byte or short usage.
	 */
	static boolean verbose = true;
	
	final Hashtable supportedMembers; // get returns member name or null
	String key;
	String displayName;
	/**
	 * Starts false for every group and changes only through setEnabled.
	 */
	boolean enabled;

	static {
		// An entry is an internal class name, a dot, a method name and its descriptor, the same
		// text ByteShortChecker builds from call instructions. An entry ending in * instead
		// matches any member whose text starts with what precedes the star.
		new ApiRegistry("MIDP2", "MIDP2", new String[] {
				"javax/microedition/lcdui/Canvas.setFullScreenMode(Z)V",
				"javax/microedition/lcdui/Command.<init>(Ljava/lang/String;Ljava/lang/String;II)V",
				"javax/microedition/lcdui/Command.getLongLabel()Ljava/lang/String;",
				"javax/microedition/lcdui/game/GameCanvas.<init>(Z)V",
				"javax/microedition/lcdui/game/GameCanvas.getGraphics()Ljavax/microedition/lcdui/Graphics;",
				"javax/microedition/lcdui/game/GameCanvas.getKeyStates()I",
				"javax/microedition/lcdui/game/GameCanvas.flushGraphics(IIII)V",
				"javax/microedition/lcdui/game/GameCanvas.flushGraphics()V",
				"javax/microedition/lcdui/Graphics.copyArea(IIIIIII)V",
				"javax/microedition/lcdui/Graphics.drawRegion(Ljavax/microedition/lcdui/Image;IIIIIIII)V",
				"javax/microedition/lcdui/Graphics.drawRGB([IIIIIIIZ)V",
				"javax/microedition/lcdui/Graphics.fillTriangle(IIIIII)V",
				"javax/microedition/lcdui/Graphics.getDisplayColor(I)I",
				"javax/microedition/lcdui/Image.createImage(Ljavax/microedition/lcdui/Image;IIIII)Ljavax/microedition/lcdui/Image;",
				"javax/microedition/lcdui/Image.createImage(Ljava/io/InputStream;)Ljavax/microedition/lcdui/Image;",
				"javax/microedition/lcdui/Image.createRGBImage([IIIZ)Ljavax/microedition/lcdui/Image;",
				"javax/microedition/lcdui/Image.getRGB([IIIIIII)V",
				"javax/microedition/lcdui/Display.vibrate(I)Z",
				"javax/microedition/lcdui/Displayable.getWidth()I",
				"javax/microedition/lcdui/Displayable.getHeight()I",
				"javax/microedition/midlet/MIDlet.platformRequest(Ljava/lang/String;)Z",
				"javax/microedition/midlet/MIDlet.checkPermission(Ljava/lang/String;)I",
				"javax/microedition/rms/RecordStore.openRecordStore(Ljava/lang/String;ZIZ)Ljavax/microedition/rms/RecordStore;",
				"javax/microedition/rms/RecordStore.openRecordStore(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljavax/microedition/rms/RecordStore;",
				"javax/microedition/rms/RecordStore.setMode(IZ)V",
		});

		new ApiRegistry("NOKIA_UI", "NokiaUI", new String[] {
				"com/nokia/mid/ui/DirectGraphics.drawImage(Ljavax/microedition/lcdui/Image;IIII)V",
				"com/nokia/mid/ui/DirectGraphics.drawPixels([B[BIIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.drawPixels([IZIIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.drawPixels([SZIIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.drawPolygon([II[IIII)V",
				"com/nokia/mid/ui/DirectGraphics.drawTriangle(IIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.fillPolygon([II[IIII)V",
				"com/nokia/mid/ui/DirectGraphics.fillTriangle(IIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.getAlphaComponent()I",
				"com/nokia/mid/ui/DirectGraphics.getNativePixelFormat()I",
				"com/nokia/mid/ui/DirectGraphics.getPixels([B[BIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.getPixels([IIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.getPixels([SIIIIIII)V",
				"com/nokia/mid/ui/DirectGraphics.setARGBColor(I)V",
				"com/nokia/mid/ui/DirectUtils.createImage([BII)Ljavax/microedition/lcdui/Image;",
				"com/nokia/mid/ui/DirectUtils.createImage(III)Ljavax/microedition/lcdui/Image;",
				"com/nokia/mid/ui/DirectUtils.getDirectGraphics(Ljavax/microedition/lcdui/Graphics;)Lcom/nokia/mid/ui/DirectGraphics;",
				"com/nokia/mid/ui/FullCanvas.<init>()V",
				"com/nokia/mid/sound/Sound.<init>([BI)V",
				"com/nokia/mid/sound/Sound.<init>(IJ)V",
				"com/nokia/mid/sound/Sound.getConcurrentSoundCount(I)I",
				"com/nokia/mid/sound/Sound.getGain()I",
				"com/nokia/mid/sound/Sound.getState()I",
				"com/nokia/mid/sound/Sound.getSupportedFormats()[I",
				"com/nokia/mid/sound/Sound.getSupportedFormats()[I",
				"com/nokia/mid/sound/Sound.init([BI)V",
				"com/nokia/mid/sound/Sound.init(IJ)V",
				"com/nokia/mid/sound/Sound.play(I)V",
				"com/nokia/mid/sound/Sound.release()V",
				"com/nokia/mid/sound/Sound.resume()V",
				"com/nokia/mid/sound/Sound.setGain(I)V",
				"com/nokia/mid/sound/Sound.setSoundListener(Lcom/nokia/mid/sound/SoundListener;)V",
				"com/nokia/mid/sound/Sound.stop()V",
				"com/nokia/mid/sound/SoundListener.soundStateChanged(Lcom/nokia/mid/sound/Sound;I)V",
		});

		new ApiRegistry("SPRINT", "Sprint", new String[] {
				"com/sprintpcs/media/Clip.<init>([BLjava/lang/String;II)V",
				"com/sprintpcs/media/Clip.<init>(Ljava.lang.String;Ljava.lang.String;II)V",
				"com/sprintpcs/media/Clip.getPlayer()Ljavax/microedition/media/Player;",
				"com/sprintpcs/media/DualTone.<init>([I[I[III)V",
				"com/sprintpcs/media/DualTone.<init>(IIIII)V",
				"com/sprintpcs/media/Player.addPlayerListener(Lcom/sprintpcs/media/PlayerListener;)V",
				"com/sprintpcs/media/Player.play(Lcom/sprintpcs/media/Clip;I)V",
				"com/sprintpcs/media/Player.play(Lcom/sprintpcs/media/DualTone;I)V",
				"com/sprintpcs/media/Player.playBackground(Lcom/sprintpcs/media/Clip;I)V",
				"com/sprintpcs/media/Player.pause()V",
				"com/sprintpcs/media/Player.resume()V",
				"com/sprintpcs/media/Player.stop()V",
				"com/sprintpcs/media/PlayerListener.playerUpdate(ILjava/lang/String;)V",
				"com/sprintpcs/media/Vibrator.vibrate(I)V",
				"com/sprintpcs/util/*",
		});

		new ApiRegistry("JSR082", "JSR082 Bluetooth", new String[] {
				"javax/bluetooth/LocalDevice.*",
				"javax/bluetooth/BluetoothConnectionException.*",
				"javax/bluetooth/BluetoothStateException.*",
				"javax/bluetooth/DeviceClass.*",
				"javax/bluetooth/DiscoveryAgent.*",
				"javax/bluetooth/DiscoveryListener.*",
				"javax/bluetooth/L2CAPConnection.*",
				"javax/bluetooth/L2CAPConnectionNotifier.*",
				"javax/bluetooth/RemoteDevice.*",
				"javax/bluetooth/ServiceRecord.*",
				"javax/bluetooth/ServiceRegistrationException.*",
				"javax/bluetooth/UUID.*",
		});

		new ApiRegistry("VODAPHONE", "Vodaphone", new String[] { "com/ixvoza/v10/*" });
		new ApiRegistry("DOJA", "DOJA", new String[] { "com/nttdocomo/*"});
		new ApiRegistry("M7Networks", "M7Networks (Virgin mobile-US network API)", new String[] { "m7/*" });
		new ApiRegistry("JSR184", "JSR184 Mobile 3D", new String[] { "javax/microedition/m3g/*" });
		new ApiRegistry("JSR75", "JSR75 PIM", new String[] { "javax/microedition/pim/*" });
		// Groups plain library calls worth noting; its hits are logged without calling
		// LogFrame.display, and getListed leaves it out.
		new ApiRegistry("WARNING", "Warning", new String[] {
				"java/io/InputStream.read([B)I",
				"java/io/InputStream.read([BII)I",
		});
		
		new ApiRegistry("JSR135", "JSR135 MMAPI", new String[] {
				"javax/microedition/media/TimeBase.*",
				"javax/microedition/media/protocol/*",
				"javax/microedition/media/control/FramePositioningControl.*",
				"javax/microedition/media/control/GUIControl.*",
				"javax/microedition/media/control/MetaDataControl.*",
				"javax/microedition/media/control/MIDIControl.*",
				"javax/microedition/media/control/PitchControl.*",
				"javax/microedition/media/control/RateControl.*",
				"javax/microedition/media/control/RecordControl.*",
				"javax/microedition/media/control/StopTimeControl.*",
				"javax/microedition/media/control/TempoControl.*",
				"javax/microedition/media/control/VideoControl.*",
		});
	}

	/**
	 * Each member string is stored as both key and value, so a lookup by key or by value gives the
	 * same answer. Registering a second group under an existing key replaces the first.
	 */
	private ApiRegistry(String key, String displayName, String[] members) {
		this.key = key;
		this.displayName = displayName;
		this.supportedMembers = new Hashtable();
		for (int i = 0; i < members.length; i++)
			supportedMembers.put(members[i], members[i]);
		registries.put(key, this);
	}

	public String toString() {
		return displayName;
	}
	
	/**
	 * updateFromProperties only ever turns flags on, so calling this first keeps flags from an
	 * earlier device from lingering.
	 */
	static void disableAll()
	{
		for (Enumeration iter = registries.elements(); iter.hasMoreElements(); ) {
			ApiRegistry setting = (ApiRegistry) iter.nextElement();
			setting.setEnabled(false);
		}
	}

	static void updateFromProperties(DeviceDefinition deviceParams)
	{
		// A group is enabled when the device defines a property named by its key with value 1, and
		// MIDP2 is also enabled by MIDP_VERSION 20. Groups matching neither rule keep their
		// current flag.
		for (Enumeration iter = registries.elements(); iter.hasMoreElements(); ) {
			ApiRegistry setting = (ApiRegistry) iter.nextElement();

			// update from deviceParams properties.
			if (deviceParams.defines.containsKey(setting.key) && deviceParams.getIntProperty(setting.key) == 1)
				setting.setEnabled(true);
			else if (setting.key == "MIDP2" && deviceParams.defines.containsKey("MIDP_VERSION") && deviceParams.getIntProperty("MIDP_VERSION") == 20)
				setting.setEnabled(true);
		}
		
		// Each enabled display name is followed by a comma and a space, so the line ends with a
		// separator, e.g. "Phone supported APIs: MIDP2, NokiaUI, " in Hashtable order.
		String enabledPhoneAPIs = "Phone supported APIs: ";
		for (Enumeration iter = registries.elements(); iter.hasMoreElements(); ) {
			ApiRegistry setting = (ApiRegistry) iter.nextElement();
			enabledPhoneAPIs += setting.isEnabled() ? setting.displayName + ", " : "";
		}
		LogFrame.println(enabledPhoneAPIs);
	}
	
	/**
	 * Same effect as disableAll.
	 */
	static void resetAll()
	{
		for (Enumeration iter = registries.elements(); iter.hasMoreElements(); ) {
			ApiRegistry setting = (ApiRegistry) iter.nextElement();
			setting.setEnabled(false);
		}
	}

	/**
	 * Groups for display, in Hashtable order, leaving out the WARNING group.
	 */
	public static Vector getListed() {
		Vector result = new Vector();
		for (Enumeration iter = registries.elements(); iter.hasMoreElements(); ) {
			ApiRegistry setting = (ApiRegistry) iter.nextElement();
			if (setting.key != "WARNING")
				result.add(setting);
		}
		return result;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static ApiRegistry findOwner(String memberName) {
		for (Enumeration iter = registries.keys(); iter.hasMoreElements(); ) {
			String name = (String) iter.nextElement();
			ApiRegistry api = (ApiRegistry) registries.get(name);
			// Hashtable.contains tests values; because values equal keys, this is an exact-entry
			// test.
			if (api.supportedMembers.contains(memberName))
				return api;
			for (Enumeration members = api.supportedMembers.keys(); members.hasMoreElements(); ) {
				String member = (String) members.nextElement();
				if (member.endsWith("*") && memberName.startsWith(member.substring(0, member.length()-1)))
					return api;
			}
		}
		return null;
	}

	/**
	 * Findings are logged rather than thrown; input read failures surface as IOException. What
	 * counts as a finding depends on the enabled flags set beforehand.
	 */
	public static void verifyClass(String classFullname, InputStream input) throws IOException
	{
		// In client mode nothing is checked and the stream is left unread.
		if (GLEmulator.clientMode) return;
		ClassReader reader = new ClassReader(input);
		
		LogFrame.println("\nClass verification: "+classFullname);

		final Hashtable versionToTarget = new Hashtable();
		versionToTarget.put("45.3", "1.1");
		versionToTarget.put("46.0", "1.2");
		versionToTarget.put("47.0", "1.3");
		versionToTarget.put("48.0", "1.4");
		// Class file bytes 4-5 hold the minor version and bytes 6-7 the major version, so major 45
		// and minor 3 build "45.3", which maps to "1.1". A version absent from the table yields
		// null and takes the warning path.
		String target = (String)versionToTarget.get(reader.readUnsignedShort(6)+"."+reader.readUnsignedShort(4));
		if (!"1.1".equals(target))
		{
			LogFrame.println("********* WARNING: class compiled with target="+target+". Should be 1.1");
			MainFrame.setStartupError("Version not compiled using target 1.1\n" +
									"All Acme games MUST be compiled with -target 1.1");
		}
		
		// Cleared so that members invoked by a previously verified class are not reported again.
		memberOwners.clear();
		
		ClassWriter writer = new ClassWriter(0);
		ClassHeaderReader cv = new ClassHeaderReader(writer);
		// accept drives ClassHeaderReader through the whole class, recording the header and,
		// through the wrapped method visitors, filling memberOwners; the writer only ends the
		// visitor chain.
		reader.accept(cv, 0);
		
		// A superclass is a bare class name, so only a starred entry can match it. An absent
		// superclass is looked up as the empty string, which matches nothing.
		ApiRegistry superAPI = findOwner(cv.getSuperName() != null ? cv.getSuperName() : ""); // cv.getSuperName() may return null
		if (superAPI != null && !superAPI.enabled) {
			LogFrame.println("*** super class is "+cv.getSuperName()+" ("+superAPI+")");
			LogFrame.display();
		}

		// Same matching as the superclass, applied to each implemented interface.
		String[] interfaces = cv.getInterfaces();
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				ApiRegistry api = findOwner(interfaces[i]);
				if (api != null && !api.enabled) {
					LogFrame.println("*** class implements "+interfaces[i]+" ("+api+")");
					LogFrame.display();
				}			
			}
		}
		
		// Members are checked in sorted order so the log reads the same from run to run; only
		// members of disabled groups are logged.
		Object[] members = sortedMemberKeys();
		for (int i = 0; i < members.length; i++) {
			String memberName = (String)members[i];
			ApiRegistry api = findOwner(memberName);
			// Hits in the WARNING group are logged without calling LogFrame.display.
			if (api != null && !api.enabled) {
				LogFrame.println("*** "+memberName+" ("+api+")");
				if (!api.key.equals("WARNING"))
					LogFrame.display();
			}
		}

	}
	
	/**
	 * Values of memberOwners equal their keys, so this sorts the invoked member strings lexically
	 * with String.compareTo, e.g. com/... before javax/....
	 */
	private static Object[] sortedMemberKeys() {
		Object[] result = new Vector(memberOwners.values()).toArray();
		Arrays.sort(result, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				return ((String)arg0).compareTo((String)arg1);
			}
			
			public boolean equals(Object arg0) {
				return equals(arg0);
			}
		});
		return result;
	}

	/**
	 * Returns the shared table itself; ByteShortChecker writes into it through this accessor.
	 */
	static Hashtable /*<String, String>*/ getMembers() { return memberOwners; }

	/**
	 * Method visitor that passes every event on unchanged while recording the members the method
	 * invokes and, when verbose, its byte or short fields and locals.
	 */
	static class ByteShortChecker extends MethodAdapter implements Opcodes
	{
		private String owner;
		private String methodName;
		private String descriptor;
		/**
		 * Keyed by label plus name, so repeated uses of one field or local are listed once per
		 * method.
		 */
		private Hashtable /*<String, String>*/ seen = new Hashtable();
		
		public ByteShortChecker(MethodVisitor mv, String owner, String methodName, String descriptor) {
			super(mv);
			this.owner = owner;
			this.methodName = methodName;
			this.descriptor = descriptor;
		}

		private void record(String key) {
			seen.put(key, key);
		}

		/**
		 * Only the exact descriptors B and S count; arrays such as [B do not.
		 */
		private void recordIfByteOrShort(String label, String name, String desc){
			if (verbose && (desc.equals("B") || desc.equals("S")))
				record(label + name);
		}

		/**
		 * A field access on com/x/Foo.count with descriptor S is recorded as "com/x/Foo.count".
		 */
		public void visitFieldInsn(int opcode, String owner, String name, String desc) {
			recordIfByteOrShort(owner + ".", name, desc);
			super.visitFieldInsn(opcode, owner, name, desc);
		}

		/**
		 * Local variable names come from debug information, so a class compiled without it reports
		 * no locals.
		 */
		public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
			recordIfByteOrShort("(local) ", name, desc);
			super.visitLocalVariable(name, desc, signature, start, end, index);
		}

		/**
		 * Prints one line per method with any hits, e.g. "byte/short in run()V: (local) b, ...";
		 * entries follow Hashtable enumeration order.
		 */
		public void visitEnd() {
			if (verbose && seen.size() > 0) {
				String list = ""; 
				for (Enumeration iter = seen.keys(); iter.hasMoreElements(); )
					list += iter.nextElement() + ", ";
				LogFrame.println("byte/short in " + methodName + descriptor + ": " + list + " (should use int)");
				
			}
			super.visitEnd();
		}		

		/**
		 * Builds owner.name+desc, the format of registry entries, e.g.
		 * javax/microedition/lcdui/Canvas.setFullScreenMode(Z)V, so findOwner can match it.
		 * Constructor calls arrive here as <init>.
		 */
		public void visitMethodInsn(int opcode, String owner, String name, String desc) {
			String member = owner+"."+name+desc;
			ApiRegistry.getMembers().put(member, member);
			super.visitMethodInsn(opcode, owner, name, desc);
		}
		
	}
	
	/**
	 * Class visitor that captures the class name, superclass and interfaces from the header and
	 * wraps each method visitor in a ByteShortChecker, passing all events on to the visitor it
	 * wraps.
	 */
	static class ClassHeaderReader extends ClassAdapter implements Opcodes {
		
		private String className;
		private String superName;
		private String[] interfaces;
		
		public ClassHeaderReader(ClassVisitor cv) {
			super(cv);
		}

		public String getSuperName() {
			return superName;
		}
		
		public String[] getInterfaces() {
			return interfaces;
		}

		/**
		 * Called with the header before any method is visited, so className is set by the time
		 * visitMethod builds checkers.
		 */
		public void visit(int version, int access, String name,
				String signature, String superName, String[] interfaces) {
			this.className = name;
			this.superName = superName;
			this.interfaces = interfaces;
			super.visit(version, access, name, signature, superName, interfaces);
		}

		/**
		 * Asks the next visitor first; if it returns null, the method is skipped and no checker is
		 * made.
		 */
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
			MethodVisitor result = cv.visitMethod(access, name, desc, signature, exceptions);
			if (result == null)
				return null;
			return new ByteShortChecker(result, className, name, desc);
		}

	}

}
