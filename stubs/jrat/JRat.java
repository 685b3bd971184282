// Stand-in for the JRat profiler jar (shiftone-jrat.jar) that LaunchPad names: as -javaagent it
// samples every thread's stack each 10 ms and, when the JVM ends, writes how often each method was
// running to JRatOutput/<time>/profile.xrat; "java -jar shiftone-jrat.jar ui <file>" shows such a
// file. The agent argument lists class name prefixes left out of the counts ("!a.*,b.*").
import java.io.File;
import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.swing.*;

public class JRat {
    public static void premain(String args, Instrumentation inst) {
        List<String> excluded = new ArrayList<>(List.of("java.", "javax.swing.", "jdk.", "sun.", "JRat"));
        for (String s : (args == null ? "" : args.replace("!", "").replace("*", "")).split(","))
            if (!s.isEmpty()) excluded.add(s);
        Map<String, Integer> hits = new HashMap<>();
        Thread sampler = new Thread(() -> {
            while (true) {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                    for (StackTraceElement e : stack)
                        if (excluded.stream().noneMatch(e.getClassName()::startsWith)) {
                            synchronized (hits) { hits.merge(e.getClassName() + "." + e.getMethodName(), 1, Integer::sum); }
                            break;
                        }
                try { Thread.sleep(10); } catch (InterruptedException ex) { return; }
            }
        });
        sampler.setDaemon(true);
        sampler.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            StringBuilder out = new StringBuilder("samples\tmethod\n");
            synchronized (hits) {
                hits.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                        .forEach(e -> out.append(e.getValue()).append('\t').append(e.getKey()).append('\n'));
            }
            try {
                File dir = new File("JRatOutput", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
                dir.mkdirs();
                Files.writeString(new File(dir, "profile.xrat").toPath(), out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
    }

    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Profile " + args[1]);
        frame.add(new JScrollPane(new JTextArea(Files.readString(new File(args[1]).toPath()), 30, 80)));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
