/*
 * Pairs one method's ASM tree node with display strings and the counters the method window
 * updates. Counters start at zero and are changed directly by MethodFrame and its visitors.
 */
package emulator;

import java.util.List;

import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

class MethodStats
{

    String displayName;
    String className;
    ClassNode classNode;
    MethodNode methodNode;
    String signature;
    List byteCodeLines;
    int refCount;
    int callCount;
    long startTime;
    long totalTime;
    float averageTime;
    float percentTime;

    MethodStats(ClassNode classnode, MethodNode methodnode)
    {
        // The class name is turned from internal slash form into dotted form before the display
        // lookups.
        displayName = ObfuscatorMapping.getMethodNameDisplay(classnode.name.replace('/', '.'), methodnode.name, methodnode.desc);
        className = ObfuscatorMapping.getClassNameDisplay(classnode.name.replace('/', '.'));
        classNode = classnode;
        methodNode = methodnode;
        refCount = 0;
        // Here signature is the readable declaration from describeMethod, not ASM's generic
        // signature.
        signature = describeMethod(methodnode);
    }

    /**
     * Builds a Java-like declaration from the descriptor, so name run with (ILjava/lang/String;)V
     * gives "void run(int, java.lang.String)".
     */
    String describeMethod(MethodNode methodNode)
    {
        Method method = new Method(methodNode.name, methodNode.desc);
        String sig = (new StringBuffer()).append(method.getReturnType().getClassName()).append(" ").append(methodNode.name).append("(").toString();
        Type args[] = method.getArgumentTypes();
        for(int i = 0; i < args.length; i++)
        {
            sig = (new StringBuffer()).append(sig).append(args[i].getClassName()).toString();
            sig = (new StringBuffer()).append(sig).append(i < args.length - 1 ? ", " : "").toString();
        }

        sig = (new StringBuffer()).append(sig).append(")").toString();
        return sig;
    }

    /**
     * Uses slash-form internal names, the form ASM reports for call owners, for example
     * pkg/Cls.run(I)V; this is the key for every map lookup.
     */
    String getKey()
    {
        return (new StringBuffer()).append(classNode.name).append('.').append(methodNode.name).append(methodNode.desc).toString();
    }

    public String toString()
    {
        return (new StringBuffer()).append(getKey()).append(" refCount=").append(refCount).toString();
    }
}
