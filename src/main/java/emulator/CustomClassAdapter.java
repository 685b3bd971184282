/*
 * Rewrites one MIDlet class file so it runs under the emulator. transform feeds the class through
 * ClassInstrumenter, which edits the class header, fields and method list and wraps each method in
 * a MethodInstrumenter, which edits instructions inside the body; an ASM ClassWriter produces the
 * bytes. The static flags are shared by both inner classes and must be set before transform, as
 * main does from the command line. java/util/Random and selected System and Thread calls are
 * redirected to emulator classes. When publicizeMembers is set, members are made public and
 * <clinit> becomes static_init, called from a new <clinit>. Time-limit checks are inserted into
 * canvas classes and MIDlet constructors.
 */
package emulator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Used for parsing and modifying .class byte code
 */
public class CustomClassAdapter {

    /**
     * Seconds, set by main as 60 times the minutes given (1.5 gives 90); 0 turns all time-limit
     * code off, and a negative value makes paint and flushGraphics call stopTime instead of
     * checkTime.
     */
    static int timeLimitSeconds;

    /**
     * ClassInstrumenter.visit clears this for interfaces before any field or method of that class
     * is visited.
     */
    static boolean publicizeMembers;

    /**
     * Set when a <clinit> is renamed; transform then adds a new <clinit> that calls static_init.
     */
    static boolean staticInitAdded;

    /**
     * Only checked together with GLEmulator.serverMode or clientMode; makes each run()V method
     * call syncThreadStart first.
     */
    static boolean threadSync;

    /**
     * Adds MethodFrame calls at method entry, before every return and before each type
     * instruction.
     */
    static boolean traceMethods;

    /**
     * Internal class names mapped to replacements, applied to superclasses, type instructions and
     * INVOKESPECIAL owners.
     */
    Hashtable classRemap = new Hashtable();

    /**
     * Keys are owner.name in internal form; only the owner part of each value, before the dot, is
     * used, and the method name stays as it was.
     */
    Hashtable methodRemap = new Hashtable();

    CustomClassAdapter() {

        classRemap.put("java/util/Random", "emulator/subclass/Random");

        // redirect selected system calls to the emulator's replacements
        methodRemap.put("java/lang/System.currentTimeMillis",
                "emulator/subclass/System.currentTimeMillis");
        methodRemap.put("java/lang/System.gc",
                "emulator/subclass/System.gc");
        methodRemap.put("java/lang/System.getProperty",
                "emulator/subclass/System.getProperty");
        methodRemap.put("java/lang/Thread.sleep", 
                "emulator/subclass/Thread.sleep");
        methodRemap.put("java/lang/Thread.yield",
                "emulator/subclass/Thread.yield");

    }

    byte[] transform(InputStream is) throws Exception {
        ClassReader cr = new ClassReader(is);

        int flags = 0;

        // Inserted constants and calls raise stack depth above the input's recorded maxima, which
        // the writer would otherwise copy unchanged.
        if (traceMethods || timeLimitSeconds != 0) {
            flags = ClassWriter.COMPUTE_MAXS;
        }

        ClassWriter cw = new ClassWriter(flags);
        ClassInstrumenter ci = new ClassInstrumenter(cw);
        cr.accept(ci, 0);

        // The added <clinit> only invokes static_init, which takes and returns nothing, so sizes
        // of 0 suffice; it keeps first-load behaviour while AppletReset can call static_init again
        // later.
        if (publicizeMembers && staticInitAdded) {
            MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC,
                    "<clinit>", "()V", null, null);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    ci.getClassName(), "static_init", "()V");
            mv.visitInsn(Opcodes.RETURN);
            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }

        return cw.toByteArray();
    }

    /**
     * A missing argument or a non-numeric limit reaches the Exception handler, which prints the
     * usage line; an IOException only prints its stack trace.
     */
    public static void main(String args[]) {
        try {
            String inputFile = args[0];
            String outputFile = args[1];
            timeLimitSeconds = (int) (60 * Double.parseDouble(args[2]));
            publicizeMembers = true;

            byte[] input;
            try (InputStream in = new FileInputStream(inputFile)) {
                input = new CustomClassAdapter().transform(in);
            }

            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(input);
            fos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Usage: java -cp ./glemulator.jar " 
                + "emulator.CustomClassAdapter "
                + "<input class file> <output class file> <timelimit (minutes)>");
        }
    }

    /**
     * Records the class name and the remapped superclass for the method pass, then publicizes the
     * class and its fields, adds the time-limit fields to canvas subclasses and renames <clinit>.
     */
    class ClassInstrumenter extends ClassAdapter implements Opcodes {

        private String className;

        private String superName;

        public ClassInstrumenter(ClassVisitor cv) {
            super(cv);
        }

        public void visit(int version, int access, String name,
                String signature, String superName, String[] interfaces) {

            // A class extending java/util/Random gets emulator/subclass/Random as its superclass,
            // and the remapped name is what MethodInstrumenter and the canvas check below see.
            if (classRemap.get(superName) != null) {
                    superName = (String) classRemap.get(superName);
            }
            
            this.className = name;
            this.superName = superName;
            if (publicizeMembers) {
                // the class too, so that AppletReset can reach its members
                access = access | Opcodes.ACC_PUBLIC;
            }
            super.visit(version, access, name, signature, superName, interfaces);

            if ((access & Opcodes.ACC_INTERFACE) == Opcodes.ACC_INTERFACE) {
                // Do not publicize members in interfaces.
                // The members are always public and it is illegal to
                // make them protected/private
                publicizeMembers = false;
            }

            // These fields are added after super.visit has written the header, through this
            // class's own visitField, so they are publicized like any other field.
            if (timeLimitSeconds != 0 && superName != null &&
                    (superName.equals("javax/microedition/lcdui/Canvas") ||
                    superName.equals("javax/microedition/lcdui/game/GameCanvas") ||
                    superName.equals("com/nokia/mid/ui/FullCanvas"))) {
                // add random {hi, lo} fields for determining number of
                // calls to checkTime to execute before calling
                // System.currentTimeMillis

                int timeLimitSecondsAbsolute = Math.abs(timeLimitSeconds) + 3;
                // Example: 1 minute gives 60 seconds, an absolute value of 63, range 63000 / 5 =
                // 12600 and maximum 112, so hi is 1 to 112; hi = 10 gives lo = 1260, keeping hi *
                // lo near range.
                int range = (timeLimitSecondsAbsolute * 1000) / 5;
                int maximum = (int) Math.sqrt(range);
                // The absolute value is at least 3, so range is at least 600 and maximum at least
                // 24, and nextInt never receives 0.
                int hi = 1 + Math.abs(new Random().nextInt(maximum));
                int lo = range / hi;
                System.out.println("hi=" + hi + " lo=" + lo);

                visitField(Opcodes.ACC_STATIC + Opcodes.ACC_FINAL,
                        "timeLimitSecondsHi", "I", null, new Integer(hi));
                visitField(Opcodes.ACC_STATIC + Opcodes.ACC_FINAL,
                        "timeLimitSecondsLo", "I", null, new Integer(lo));
            }

        }

        /**
         * Private and protected become public, and package-private fields become public too.
         */
        public FieldVisitor visitField(int access, String name, String desc,
                String sig, Object value) {

            if (publicizeMembers) {
                access = access & ~Opcodes.ACC_PROTECTED;
                access = access & ~Opcodes.ACC_PRIVATE;
                access = access | Opcodes.ACC_PUBLIC;
            }

            return super.visitField(access, name, desc, sig, value);
        }

        /**
         * The wrapper receives the possibly renamed name, so tracing reports static_init; when the
         * next visitor returns null, the method body is skipped.
         */
        public MethodVisitor visitMethod(int access, String name, String desc,
                String sig, String[] ex) {

            if (publicizeMembers) {
                // rename the static initializer so it can be invoked again
                boolean isStaticInit = name.equals("<clinit>");

                if (isStaticInit) {
                    System.out.println("access=" + access
                            + " name=" + name
                            + " desc=" + desc
                            + " signature=" + sig
                            + " ex=" + ex);
                    name = "static_init";
                    // make the renamed initializer public
                    access = access | Opcodes.ACC_PUBLIC;

                    staticInitAdded = true;
                }
            }

            MethodVisitor mv = cv.visitMethod(access, name, desc, sig, ex);

            return mv == null ? null : new MethodInstrumenter(mv, className,
                    superName, name, desc);
        }

        String getClassName() {
            return className;
        }

    }

    /**
     * Keeps the owning class, superclass and method name and descriptor, and uses them as
     * constants in the calls it inserts.
     */
    class MethodInstrumenter extends MethodAdapter implements Opcodes {

        private String className;

        private String superName;

        private String methodName;

        private String methodDesc;

        public MethodInstrumenter(MethodVisitor mw, String className,
                String superName, String methodName, String methodDesc) {
            super(mw);
            this.className = className;
            this.superName = superName;
            this.methodName = methodName;
            this.methodDesc = methodDesc;
        }

        /**
         * These instructions are emitted before super.visitCode, through this adapter's own
         * methods, so they come first in the body ahead of every original instruction.
         */
        public void visitCode() {

            if ((GLEmulator.serverMode || GLEmulator.clientMode) && threadSync) {
                if (methodName.equals("run") && methodDesc.equals("()V")) {
                    // synchronize thread to control main thread
                    visitMethodInsn(INVOKESTATIC, "emulator/GLEmulator",
                            "syncThreadStart", "()V");
                }
            }

            if (traceMethods) {
                visitLdcInsn(className);
                visitLdcInsn(methodName);
                visitLdcInsn(methodDesc);
                visitMethodInsn(INVOKESTATIC, "emulator/MethodFrame",
                        "beginMethod",
                        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
            }

            if (timeLimitSeconds != 0 && 
                    methodName.equals("paint") &&
                    methodDesc.equals("(Ljavax/microedition/lcdui/Graphics;)V")) {
                if (timeLimitSeconds < 0) {
                    visitMethodInsn(INVOKESTATIC, "emulator/SkinPanel$TimeChecker",
                            "stopTime", "()V");
                } else {
                    // Pushes the hi and lo fields added in ClassInstrumenter.visit, plus two zero
                    // constants, as the four ints of checkTime(IIII)V.
                    visitFieldInsn(GETSTATIC, className,
                            "timeLimitSecondsHi", "I");
                    visitFieldInsn(GETSTATIC, className,
                            "timeLimitSecondsLo", "I");
                    visitLdcInsn(new Integer(0));
                    visitLdcInsn(new Integer(0));
                    visitMethodInsn(INVOKESTATIC, "emulator/SkinPanel$TimeChecker",
                            "checkTime", "(IIII)V");
                }
            }

            super.visitCode();
        }

        /**
         * Each return opcode, void RETURN included, gets an endMethod call just before it, pairing
         * every normal exit with the beginMethod from visitCode; ATHROW is not listed, so an exit
         * by exception gets none.
         */
        public void visitInsn(int opcode) {

            if (traceMethods) {
                switch (opcode) {
                    case Opcodes.IRETURN:
                    case Opcodes.LRETURN:
                    case Opcodes.FRETURN:
                    case Opcodes.DRETURN:
                    case Opcodes.ARETURN:
                    case Opcodes.RETURN: {
                        visitLdcInsn(className);
                        visitLdcInsn(methodName);
                        visitLdcInsn(methodDesc);
                        visitMethodInsn(INVOKESTATIC, "emulator/MethodFrame",
                                "endMethod",
                                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
                        break;
                    }
                }
            }

            super.visitInsn(opcode);

        }

        public void visitEnd() {
            super.visitEnd();
        }

        /**
         * newInstance receives the opcode and the type name before remapping; for example, NEW
         * java/util/Random is then emitted as NEW emulator/subclass/Random.
         */
        public void visitTypeInsn(int opcode, String type) {
            
            if (traceMethods) {
                visitLdcInsn(new Integer(opcode));
                visitLdcInsn(type);
                visitMethodInsn(INVOKESTATIC, "emulator/MethodFrame",
                        "newInstance", "(ILjava/lang/String;)V");
            }

            if (classRemap.get(type) != null) {
                type = (String) classRemap.get(type);
                super.visitTypeInsn(opcode, type);
                return;
            }

            super.visitTypeInsn(opcode, type);
        }

        public void visitMethodInsn(int opcode, String owner, String name,
            String desc) {
            
            String methodKey = owner + "." + name;
            String nativeMethod = (String) methodRemap.get(methodKey);

            // The replacement is emitted through this same method as INVOKESTATIC; its key, such
            // as emulator/subclass/Thread.sleep, is not in the table, so that second pass reaches
            // super. Example: Thread.sleep(J)V becomes INVOKESTATIC
            // emulator/subclass/Thread.sleep(J)V.
            if (nativeMethod != null) {
                // call the emulator's replacement, keeping name and descriptor
                String methodDesc = "()" + desc;
                String nativeOwner = nativeMethod.substring(0,
                        nativeMethod.indexOf('.'));
                visitMethodInsn(INVOKESTATIC, nativeOwner, name, desc);
                return;
            }

            // A NEW remapped in visitTypeInsn needs its <init> called on the same class, so the
            // owner of the INVOKESPECIAL is rewritten to match.
            if (classRemap.get(owner) != null && opcode == INVOKESPECIAL) {
                // constructor and super calls go to the emulator's replacement class
                owner = (String) classRemap.get(owner);
                visitMethodInsn(opcode, owner, name, desc);
                return;
            }

            if(owner.equals("java/lang/Class") &&
               name.equals("getResourceAsStream")) {

                // static replacement leaves the Class reference below the stream; drop it
                super.visitMethodInsn(INVOKESTATIC, "emulator/GLEmulator", "getResourceAsStream", desc);
                // Stack [Class, String] becomes [Class, InputStream] after the call, [InputStream,
                // Class] after SWAP and [InputStream] after POP.
                super.visitInsn(Opcodes.SWAP);
                super.visitInsn(Opcodes.POP);
                return;
            }

            // The original call is emitted first, so the code below runs after it returns: after
            // the MIDlet super constructor, or after each flushGraphics.
            super.visitMethodInsn(opcode, owner, name, desc);

            if (owner.equals("javax/microedition/midlet/MIDlet") &&
                    name.equals("<init>") && timeLimitSeconds != 0) {
                if (timeLimitSeconds > 0) {
                    // midlet time limit functionality
                    System.out.println("timeLimitSeconds=" + timeLimitSeconds);
                    // Stores the positive limit in SkinPanel.timeLimitSeconds; a negative limit
                    // stores nothing and uses only the stopTime calls.
                    super.visitLdcInsn(new Integer(timeLimitSeconds));
                    super.visitFieldInsn(PUTSTATIC, "emulator/SkinPanel",
                            "timeLimitSeconds", "I");
                }
            } else if (owner.equals("javax/microedition/lcdui/game/GameCanvas") &&
                    name.equals("flushGraphics") &&
                    timeLimitSeconds < 0) {
                // canvas time limit functionality
                visitMethodInsn(INVOKESTATIC, "emulator/SkinPanel$TimeChecker",
                        "stopTime", "()V");
            }

        }

    }

}
