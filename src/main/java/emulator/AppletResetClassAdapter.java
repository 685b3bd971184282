/*
 * Generates a helper class, emulator/AppletReset, whose static invokeStaticInit method puts a set
 * of classes back into their freshly loaded state. main reads the class files named in args[1]
 * onward. For each one it emits bytecode that loads the class by name through the generated class$
 * method and passes it to classReset. It then calls the class's static_init if the class file
 * declares one. classReset blanks every non-final static field, so static_init starts from the
 * values a first load would see. The finished class is written to the file named by args[0].
 */
package emulator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class AppletResetClassAdapter implements Opcodes {

    /**
     * Sets the static fields of c that are not final back to 0, false or null, before its
     * static_init runs again.
     */
    public static void classReset(Class c) throws Exception {
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            int m = fields[i].getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                Class t = fields[i].getType();
                // Element 0 of a new one-element array of a primitive type holds that type's
                // default (0, false or the zero char), boxed by Array.get so Field.set can unbox
                // it; reference fields get null. Passing null as the object is the form for static
                // fields, and a field the caller cannot access makes set throw.
                fields[i].set(null, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("AppletResetClassAdapter");
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V1_2, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER,
                "emulator/AppletReset", null, "java/lang/Object", null);
        
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC,
                "invokeStaticInit", "()V", null, null);
        for (int i = 1; i < args.length; i++) {
            FileInputStream in = new FileInputStream(args[i]);
            ClassReader cr = new ClassReader(in);
            in.close();
            ClassNode cn = new ClassNode();
            cr.accept(cn, 0);

            
            // reset the class, then rerun its static initializer if it has one
            mv.visitLdcInsn(cn.name.replace('/', '.'));
            // Class.forName also initializes a class on its first load; for a class rewritten by
            // CustomClassAdapter that runs its new <clinit>, and so static_init, before the reset
            // that follows.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "emulator/AppletReset",
                    "class$", "(Ljava/lang/String;)Ljava/lang/Class;");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "emulator/AppletResetClassAdapter",
                    "classReset", "(Ljava/lang/Class;)V");
            
            List<MethodNode> methods = cn.methods;
            for (MethodNode m : methods) {
                if (m.name.equals("static_init")) {
                    System.out.println("\t" + cn.name + ".static_init()");
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, cn.name,
                            "static_init", "()V");
                }
            }
        }
        mv.visitInsn(Opcodes.RETURN);
        // With COMPUTE_MAXS the writer computes stack and local sizes itself, so these arguments
        // are not used.
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        
        
        MethodVisitor mv2 = cw.visitMethod(Opcodes.ACC_STATIC + Opcodes.ACC_SYNTHETIC, "class$",
                "(Ljava/lang/String;)Ljava/lang/Class;", null, null);

            mv2.visitVarInsn(Opcodes.ALOAD, 0);
            mv2.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "java/lang/Class", "forName",
                    "(Ljava/lang/String;)Ljava/lang/Class;");
            mv2.visitInsn(Opcodes.ARETURN);

        mv2.visitMaxs(3, 2);
        mv2.visitEnd();

        FileOutputStream fos = new FileOutputStream(args[0]);
        fos.write(cw.toByteArray());
        fos.close();
    }

}
