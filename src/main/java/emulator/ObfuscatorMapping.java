package emulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;

public class ObfuscatorMapping {

    static Hashtable mappings = new Hashtable();

    static void loadMappingFile() {
        BufferedReader br = null;
        try {
            if (GLEmulator.midletJar == null || GLEmulator.midletJar.length() == 0) {
                return;
            }
            String mappingPath = GLEmulator.getOption("proguardmappingfile");
            // With no explicit option, the map file sits beside the jar: "game.jar" gives
            // "game.map" by replacing the last four characters.
            File mappingFile = new File(mappingPath != null ? mappingPath : (GLEmulator.midletJar.substring(0, GLEmulator.midletJar.length() - 4) + ".map"));
            if (mappingFile.exists()) {
                System.out.println("Loading proguard mapping from " + mappingFile.getAbsolutePath());
                br = new BufferedReader(new FileReader(mappingFile));
                String className = "";
                String line = br.readLine();
                while (line != null) {
                    int arrowPos = line.indexOf(" -> ");
                    String origName = line.substring(0, arrowPos).trim();
                    String obfName = line.substring(arrowPos + 4).trim();
                    // Member lines are indented by four spaces; any other line is a class header
                    // such as "com.game.Main -> a:".
                    if (line.startsWith("    ")) {
                        if (origName.indexOf('(') >= 0) {
                            int firstSpace = origName.indexOf(' ');
                            int firstParen = origName.indexOf('(');
                            String returnType = origName.substring(0, firstSpace);
                            String methodName = origName.substring(firstSpace + 1, firstParen);
                            String params = origName.substring(firstParen);
                            // Example: under class "a", "    void run(int) -> b" stores key "void
                            // a.b(int)" with value "run". Return and parameter types keep their
                            // original names.
                            mappings.put(returnType + ' ' + className + '.' + obfName + params, methodName);
                        } else {
                            int firstSpace = origName.indexOf(' ');
                            String returnType = origName.substring(0, firstSpace);
                            String fieldName = origName.substring(firstSpace + 1);
                            mappings.put(returnType + ' ' + className + '.' + obfName, fieldName);
                        }
                    } else {
                        // Drops the trailing colon of the class header.
                        obfName = obfName.substring(0, obfName.length() - 1);
                        mappings.put(obfName, origName);
                        className = obfName;
                    }
                    line = br.readLine();
                }
                br.close();
            }
        } catch (Exception e) {
            System.out.println("Error while loading proguard mapping file");
            e.printStackTrace();
            try { if (br != null) br.close(); } catch (IOException e2) {}
        }
    }

    public static String getClassName(String className) {
        // Array names such as "a[][]" are looked up without their brackets, which are then
        // appended again, giving "com.game.Main[][]".
        int bracketLocation = className.indexOf('[');
        String name = bracketLocation >= 0 ? className.substring(0, bracketLocation) : className;
        String brackets = bracketLocation >= 0 ? className.substring(bracketLocation) : "";
        String newClassName = (String) mappings.get(name);
        return newClassName != null ? newClassName + brackets : className;
    }

    public static String getClassNameDisplay(String className) {
        String mappedName = getClassName(className);
        // Compares by reference, because getClassName returns the very argument it was given when
        // no mapping exists.
        return mappedName != className ? (mappedName + " -> " + className) : className;
    }

    public static String getFieldName(Field f) {
        String returnType = Type.getDescriptor(f.getType());
        return (String) mappings.get(getClassName(Type.getType(returnType).getClassName()) + ' ' + f.getDeclaringClass().getName() + '.' + f.getName());
    }

    public static String getFieldNameDisplay(Field f) {
        String name = getFieldName(f);
        return name != null ? (name + " -> " + f.getName()) : f.getName();
    }

    public static String getMethodName(String cl, String methodName, String signature) {
        Method method = new Method(methodName, signature);
        String params = methodName + "(";
        Type[] args = method.getArgumentTypes();
        for (int index = 0; index < args.length; index++) {
            // Parameters are joined with "," and no spaces, matching the member lines in the
            // mapping file.
            params = params + getClassName(args[index].getClassName());
            params = params + (index < args.length - 1 ? "," : "");
        }
        params = params + ")";
        String fullName = getClassName(method.getReturnType().getClassName()) + ' ' + cl + '.' + params;
        String tranlation = (String) mappings.get(fullName);
        return tranlation != null ? tranlation : methodName;
    }

    public static String getMethodNameDisplay(String cl, String methodName, String signature) {
        String name = getMethodName(cl, methodName, signature);
        // Reference comparison again: an unmapped method returns the same methodName instance.
        return name != methodName ? (name + " -> " + methodName) : methodName;
    }
}
