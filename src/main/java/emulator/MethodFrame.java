/*
 * Presents the methods of the listed application classes in a sortable table, and shows the
 * selected method's details and bytecode text. On first use, loadMethods reads each class twice
 * with ASM. The first pass registers a MethodStats per method in the static methodsByKey map. The
 * second pass runs CallCounter and MethodTracer to count call sites and capture bytecode listings.
 * The static hooks beginMethod and endMethod look up the same "owner.name+desc" keys to count
 * calls, accumulate timing and optionally print an indented trace, while updateMethods derives
 * percentages and repaints the timing columns of the table model shared by every frame.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.TraceMethodVisitor;

public class MethodFrame extends JFrame
{
	/**
	 * Table model over a Vector of MethodStats. Columns 0 to 4 are matched by literal indices in
	 * getValueAt and in the sorter, while columns 5 to 8 use the COL_ constants declared on the
	 * frame.
	 */
	static class MethodTableModel extends AbstractTableModel implements SortableList
    {
        String columnNames[] = {
            "Class", "Name", "Description", "Code Size", "# References", "Calls", "Total Time (ms)", "Average Time (ms)", "% Time"
        };
        /**
         * Holds the list passed to setItems itself, not a copy, and both the sorter and
         * showSelectedMethod index into it directly.
         */
        Vector rows;
        TableSorter rowComparator;

        public void setItems(Vector items)
        {
            rows = items;
            // Notifies the table so it rebuilds its rows; without it the view would keep the old
            // row count.
            fireTableDataChanged();
        }

        public String getColumnName(int column)
        {
            return columnNames[column].toString();
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        /**
         * Each call reads the live MethodStats fields, so the timing columns show the current
         * counters whenever the table repaints.
         */
        public Object getValueAt(int row, int column)
        {
            MethodStats methodinfo = (MethodStats)rows.get(row);
            if(column == 0)
            {
                return methodinfo.className;
            }
            if(column == 1)
            {
                return methodinfo.displayName;
            }
            if(column == 2)
            {
                return methodinfo.signature;
            }
            if(column == 3)
            {
                // Code size is the number of ASM instruction nodes, which includes label,
                // line-number and frame nodes, not a byte length.
                return String.valueOf(methodinfo.methodNode.instructions.size());
            }
            if(column == 4)
            {
                return String.valueOf(methodinfo.refCount);
            }
            if(column == MethodFrame.COL_CALLS)
            {
                return String.valueOf(methodinfo.callCount);
            }
            if(column == MethodFrame.COL_TOTALTIME)
            {
                // Times are divided by 1,000,000 for display, so a totalTime of 2,500,000 prints
                // as 2.50 in the frame's two-decimal, ungrouped format.
                return MethodFrame.numberFormat.format((float)methodinfo.totalTime / 1000000F);
            }
            if(column == MethodFrame.COL_AVERAGETIME)
            {
                return MethodFrame.numberFormat.format(methodinfo.averageTime / 1000000F);
            }
            if(column == MethodFrame.COL_PERCENTTIME)
            {
                return MethodFrame.numberFormat.format(methodinfo.percentTime);
            } else
            {
                // Column indices outside 0 to 8 yield an empty string.
                return "";
            }
        }

        public TableSorter getSorter()
        {
            return rowComparator;
        }

        public Vector getItems()
        {
            return rows;
        }

        MethodTableModel()
        {
            rows = new Vector();
            // The sorter's sortIndex and reversed fields select the column and the direction.
            rowComparator = new TableSorter() {

                public int compare(Object rowOne, Object rowTwo)
                {
                    // When reversed is false the operands are swapped, so larger values and later
                    // strings come first; reversed gives ascending order.
                    MethodStats m1 = (MethodStats)(reversed ? rowOne : rowTwo);
                    MethodStats m2 = (MethodStats)(reversed ? rowTwo : rowOne);
                    if(sortIndex == 0)
                    {
                        return m1.className.compareTo(m2.className);
                    }
                    if(sortIndex == 1)
                    {
                        return m1.displayName.compareTo(m2.displayName);
                    }
                    if(sortIndex == 2)
                    {
                        return m1.signature.compareTo(m2.signature);
                    }
                    if(sortIndex == 3)
                    {
                        return m1.methodNode.instructions.size() - m2.methodNode.instructions.size();
                    }
                    if(sortIndex == 4)
                    {
                        return m1.refCount - m2.refCount;
                    }
                    if(sortIndex == MethodFrame.COL_CALLS)
                    {
                        return m1.callCount - m2.callCount;
                    }
                    if(sortIndex == MethodFrame.COL_TOTALTIME)
                    {
                        return Long.compare(m1.totalTime, m2.totalTime);
                    }
                    if(sortIndex == MethodFrame.COL_AVERAGETIME)
                    {
                        return Float.compare(m1.averageTime, m2.averageTime);
                    }
                    // Any index not matched above, including COL_PERCENTTIME, falls through to
                    // percentage order.
                    return Float.compare(m1.percentTime, m2.percentTime);
                }

            };
        }
    }

	/**
	 * While ASM walks one method's code, this visitor bumps the refCount of every called method it
	 * finds in methodsByKey and builds the method's text listing through its TraceMethodVisitor
	 * base.
	 */
	static class MethodTracer extends TraceMethodVisitor
    implements Opcodes
{
    private String owner;
    private MethodStats methodInfo;

    public void visitMethodInsn(int opcode, String owner, String name, String desc)
    {
        // The key joins owner, name and descriptor the same way MethodStats.getKey does, for
        // example pkg/Cls.run(I)V. Calls to methods outside the loaded classes find nothing and
        // are not counted.
        MethodStats methodinfo = (MethodStats)MethodFrame.methodsByKey.get((new StringBuffer()).append(owner).append('.').append(name).append(desc).toString());
        if(methodinfo != null)
        {
            methodinfo.refCount++;
        }
        // Forwarding to the base appends the instruction text and also passes the call on to the
        // next visitor.
        super.visitMethodInsn(opcode, owner, name, desc);
    }

    public void visitEnd()
    {
        if(methodInfo != null)
        {
            // getText holds the listing built during this visit, and showMethodDetails later
            // filters and prints these entries.
            methodInfo.byteCodeLines = getText();
        }
        super.visitEnd();
    }

    /**
     * methodinfo may be null; references are then still counted, but no listing is stored.
     */
    public MethodTracer(MethodVisitor next, String owner, MethodStats methodinfo)
    {
        super(next);
        this.owner = owner;
        methodInfo = methodinfo;
    }
}


/**
 * Class visitor for the second loading pass: it records the class name and wraps each method's
 * visitor in a MethodTracer bound to that method's MethodStats.
 */
static class CallCounter extends ClassAdapter
    implements Opcodes
{
    private String className;

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String exceptions[])
    {
        // The downstream writer is asked first so the visitor chain stays intact; a null visitor
        // means the method is skipped and gets no tracer.
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        if(mv == null)
        {
            return null;
        } else
        {
            // The lookup uses className set in visit, so visit must run before any visitMethod,
            // which is the order ClassReader calls them in.
            return new MethodTracer(mv, className, (MethodStats)MethodFrame.methodsByKey.get((new StringBuffer()).append(className).append('.').append(name).append(desc).toString()));
        }
    }

    public void visit(int version, int access, String name, String signature, String superName, String interfaces[])
    {
        className = name;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    public CallCounter(ClassVisitor cv)
    {
        super(cv);
    }
}

	/**
	 * Timing column indices; they must match positions in the model's columnNames array, and
	 * updateMethods repaints the range from COL_CALLS to COL_PERCENTTIME.
	 */
	static final int COL_AVERAGETIME = 7;
static final int COL_PERCENTTIME = 8;
	static final int COL_TOTALTIME = 6;
    static final int COL_CALLS = 5;
    /**
     * Static, so every frame and the static hooks share one model and one row list.
     */
    static MethodTableModel tableModel = new MethodTableModel();
    /**
     * Maps "owner.name+desc" keys to MethodStats. It stays null until beginMethod or the window
     * gaining focus creates it and runs loadMethods.
     */
    static Hashtable methodsByKey;
    /**
     * Set in the constructor; getValueAt relies on it, so a frame must exist before timing cells
     * render.
     */
    static NumberFormat numberFormat;
    StringBuffer byteCodeBuffer;
    static DefaultTableCellRenderer cellRenderer;
    /**
     * Shared scratch buffer for trace lines, cleared before each use; traceDepth is the indent
     * level, in steps of two spaces.
     */
    static StringBuffer traceBuffer = new StringBuffer();
    static int traceDepth;
    private JButton searchButton;
    private JCheckBox showFrames;
    private JCheckBox showLineNumbers;
    private JCheckBox traceThreads;
    private JCheckBox traceMethods;
    private JMenu methodsMenu;
    private JMenuBar menuBar;
    private JPanel optionsPanel;
    private JPanel detailsPanel;
    private JPanel codePanel;
    private JPanel searchPanel;
    private JScrollPane tableScroll;
    private JScrollPane codeScroll;
    private JSeparator menuSeparator;
    private JSplitPane splitPane;
    private JTabbedPane tabbedPane;
    private JLabel statusLabel;
    private JMenuItem exportBytecodeItem;
    private JMenuItem exportTableItem;
    private JMenuItem resetCallsItem;
    private JTable methodTable;
    private JTextField searchField;
    private JTextPane codeText;

    public MethodFrame()
    {
        byteCodeBuffer = new StringBuffer();
        buildUi();
        setSize(400, 600);
        // Replaces the placeholder model installed by buildUi; the renderer loop below depends on
        // this model's columns.
        methodTable.setModel(tableModel);
        // Monitoring controls are enabled only when CustomClassAdapter reports tracing is on;
        // otherwise a red notice is inserted first in the options panel.
        resetCallsItem.setEnabled(CustomClassAdapter.traceMethods);
        traceMethods.setEnabled(CustomClassAdapter.traceMethods);
        traceThreads.setEnabled(CustomClassAdapter.traceMethods);
        if(!CustomClassAdapter.traceMethods)
        {
            JLabel label = new JLabel("Emulator argument '-monitormethodcalls' must be set to enable method call/time monitoring");
            label.setForeground(Color.red);
            optionsPanel.add(label, null, 0);
        }
        // Two fixed decimals with no grouping, so 1234.5 formats as 1234.50 in a locale that uses
        // a dot.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        methodTable.getTableHeader().addMouseListener(new SortHeaderListener());
        methodTable.getTableHeader().setDefaultRenderer(new SortIconRenderer(methodTable.getTableHeader().getDefaultRenderer()));
        methodTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e)
            {
                // Ignores intermediate events while a selection is being dragged, so the details
                // pane updates once per settled selection.
                if(e.getValueIsAdjusting())
                {
                    return;
                } else
                {
                    showSelectedMethod();
                    return;
                }
            }

        });
        // Right alignment is used for the numeric columns, from "Code Size" onward.
        cellRenderer = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                component.setHorizontalAlignment(SwingConstants.RIGHT);
                return component;
            }

        };
        // Columns are looked up by name from index 3, "Code Size", to the last one, so this must
        // run after the method model is set.
        for(int i = 3; i < methodTable.getColumnCount(); i++)
        {
            methodTable.getColumn(methodTable.getColumnName(i)).setCellRenderer(cellRenderer);
        }

        setJMenuBar(menuBar);
        // The tracemethods emulator option turns both trace boxes on at startup.
        if(GLEmulator.getOption("tracemethods") != null)
        {
            traceMethods.setSelected(true);
            traceThreads.setSelected(true);
        }
    }

    /**
     * Entry hook that counts the call, prints an indented trace line when Trace Methods is ticked,
     * deepens the indent and stamps startTime. The map is built on the first call, so the first
     * entry pays for loading all classes, and unknown keys change nothing, not even the depth.
     */
    public static void beginMethod(String className, String methodName, String signature)
    {
        if(methodsByKey == null)
        {
            methodsByKey = new Hashtable();
            loadMethods();
        }
        MethodStats methodinfo = (MethodStats)methodsByKey.get((new StringBuffer()).append(className).append('.').append(methodName).append(signature).toString());
        if(methodinfo != null)
        {
            methodinfo.callCount++;
            // Reads the checkboxes of the frame held in MainFrame.methodFrame, so that frame must
            // exist before any hook runs.
            if(MainFrame.methodFrame.traceMethods.isSelected())
            {
                traceBuffer.setLength(0);
                for(int i = 0; i < traceDepth; i++)
                {
                    traceBuffer.append("  ");
                }

                // At depth 2 with Trace Threads on, a line reads four spaces, then pkg/Cls.run()V
                // - main.
                traceBuffer.append(methodinfo.getKey());
                if(MainFrame.methodFrame.traceThreads.isSelected())
                {
                    traceBuffer.append(" - ");
                    traceBuffer.append(Thread.currentThread().getName());
                }
                System.out.println(traceBuffer.toString());
            }
            traceDepth++;
            // Only one start stamp is kept per method, so a nested call to the same method
            // replaces the outer call's stamp.
            methodinfo.startTime = GLEmulator.getPerformanceTime();
        }
    }

    /**
     * Exit hook; it assumes beginMethod has already created methodsByKey.
     */
    public static void endMethod(String className, String methodName, String signature)
    {
        MethodStats methodinfo = (MethodStats)methodsByKey.get((new StringBuffer()).append(className).append('.').append(methodName).append(signature).toString());
        if(methodinfo != null)
        {
            // Prevents division by zero, for example when Reset Calls cleared callCount while the
            // method was still running.
            if(methodinfo.callCount > 0)
            {
                methodinfo.totalTime += GLEmulator.getPerformanceTime() - methodinfo.startTime;
                // The average is taken over calls started, so a totalTime of 300 with callCount 3
                // gives 100.
                methodinfo.averageTime = (float)methodinfo.totalTime / (float)methodinfo.callCount;
            }
            // Depth drops before printing so the [END] line lines up with its entry line, and the
            // clamp keeps extra exits from going below zero.
            traceDepth = Math.max(traceDepth - 1, 0);
            if(MainFrame.methodFrame.traceMethods.isSelected())
            {
                traceBuffer.setLength(0);
                for(int i = 0; i < traceDepth; i++)
                {
                    traceBuffer.append("  ");
                }

                traceBuffer.append("[END] ");
                traceBuffer.append(methodinfo.getKey());
                System.out.println(traceBuffer.toString());
            }
        }
    }

    /**
     * Prints the class name of a newly created instance when Trace Methods is ticked.
     */
    public static void newInstance(int handle, String className)
    {
        if(MainFrame.methodFrame.traceMethods.isSelected())
        {
            System.out.println((new StringBuffer()).append("New instance: ").append(className).toString());
        }
    }

    /**
     * Standalone start, where args[0] is the class path and each later argument is a class name to
     * load.
     */
    public static void main(String args[])
    {
        GLEmulator.classPath = args[0];
        for(int i = 1; i < args.length; i++)
        {
            GLEmulator.classNames.add(args[i]);
        }

        (new MethodFrame()).show();
    }

    /**
     * Turns a dotted name into a resource path, so com.x.Main becomes /com/x/Main.class. With a
     * MIDlet jar set, it reads through GLEmulator's resource lookup; otherwise it reads the file
     * under classPath fully into memory and returns a byte stream over it.
     */
    static InputStream openClassStream(String className)
        throws IOException
    {
        InputStream classInputStream;
        String res = (new StringBuffer()).append('/').append(className.replace('.', '/')).append(".class").toString();
        if(!GLEmulator.midletJar.equals(""))
        {
            classInputStream = GLEmulator.getSystemResourceAsStream(res);
        } else
        {
            byte data[] = ResourceManager.readFully(new FileInputStream((new StringBuffer()).append(GLEmulator.classPath).append(res).toString()));
            classInputStream = new ByteArrayInputStream(data);
        }
        return classInputStream;
    }

    // First pass collects all methods, second pass counts references and captures the byte code text
    static void loadMethods()
    {
        try
        {
            // Registration must finish for every class before counting starts, because a call site
            // is counted only if its target is already in the map.
            for(int i = 0; i < GLEmulator.classNames.size(); i++)
            {
                InputStream in = openClassStream((String)GLEmulator.classNames.get(i));
                ClassReader cr = new ClassReader(in);
                ClassNode cn = new ClassNode();
                cr.accept(cn, 0);
                in.reset();
                for(Iterator it = cn.methods.iterator(); it.hasNext();)
                {
                    MethodNode methodNode = (MethodNode)it.next();
                    MethodStats methodinfo = new MethodStats(cn, methodNode);
                    // A repeated key replaces the earlier entry.
                    methodsByKey.put(methodinfo.getKey(), methodinfo);
                }

            }

            for(int i = 0; i < GLEmulator.classNames.size(); i++)
            {
                InputStream in = openClassStream((String)GLEmulator.classNames.get(i));
                ClassReader cr = new ClassReader(in);
                // The writer's output is discarded; the writer only supplies method visitors for
                // the tracers to forward to.
                ClassWriter cw = new ClassWriter(0);
                // Flags 0 keep debug info and frames, so the listings can contain the LINENUMBER
                // and FRAME lines filtered later.
                cr.accept(new CallCounter(cw), 0);
                in.close();
            }

            Vector methodList = new Vector();
            // Rows follow Hashtable enumeration order until the user sorts.
            for(Enumeration e = methodsByKey.elements(); e.hasMoreElements(); methodList.add(e.nextElement()));
            tableModel.setItems(methodList);
        }
        catch(Exception exception)
        {
            // On failure the map keeps whatever was registered so far, and the table stays
            // unchanged because setItems is not reached.
            exception.printStackTrace();
        }
    }

    /**
     * Recomputes percentages and repaints the timing cells, and does nothing while the window is
     * hidden.
     */
    public void updateMethods()
    {
        if(!isVisible())
        {
            return;
        }
        try
        {
            long maxTotalTime = 0L;
            for(Enumeration e = methodsByKey.elements(); e.hasMoreElements();)
            {
                maxTotalTime = Math.max(maxTotalTime, ((MethodStats)e.nextElement()).totalTime);
            }

            // Percent is relative to the slowest method, not to the sum, so a totalTime of 50
            // against a maximum of 200 gives 25.00. When no time has been recorded, percentages
            // are left as they are.
            if(maxTotalTime > 0L)
            {
                for(Enumeration e = methodsByKey.elements(); e.hasMoreElements();)
                {
                    MethodStats methodinfo = (MethodStats)e.nextElement();
                    methodinfo.percentTime = 100F * methodinfo.totalTime / maxTotalTime;
                }
            }

            // Repaint only the columns from "Calls" to "% Time"
            Rectangle cellBounds = methodTable.getCellRect(0, COL_CALLS, true);
            Rectangle cellBounds2 = methodTable.getCellRect(0, COL_PERCENTTIME, true);
            // The height spans every row, so the whole column band is redrawn.
            methodTable.repaint(cellBounds.x, 0, cellBounds.width + cellBounds2.x + cellBounds2.width, methodTable.getHeight());
        }
        catch(Exception exception) { }
    }

    /**
     * Clears counters and times for every method; refCount and listings stay, because they come
     * from loading, not from running.
     */
    void resetStats()
    {
        MethodStats methodinfo;
        // The loop's update clause resets percentTime after each body runs, using the record just
        // read.
        for(Enumeration e = methodsByKey.elements(); e.hasMoreElements(); methodinfo.percentTime = 0.0F)
        {
            methodinfo = (MethodStats)e.nextElement();
            methodinfo.callCount = 0;
            methodinfo.totalTime = 0L;
            methodinfo.averageTime = 0.0F;
        }

        methodTable.repaint();
    }

    /**
     * Builds a modifier prefix with at most one visibility word, each word followed by a space, so
     * public and static flags give "public static " and no flags give an empty string.
     */
    static String accessToString(int access)
    {
        String s = "";
        if((access & Opcodes.ACC_PUBLIC) != 0)
        {
            s = (new StringBuffer()).append(s).append("public ").toString();
        } else
        if((access & Opcodes.ACC_PRIVATE) != 0)
        {
            s = (new StringBuffer()).append(s).append("private ").toString();
        } else
        if((access & Opcodes.ACC_PROTECTED) != 0)
        {
            s = (new StringBuffer()).append(s).append("protected ").toString();
        }
        if((access & Opcodes.ACC_FINAL) != 0)
        {
            s = (new StringBuffer()).append(s).append("final ").toString();
        }
        if((access & Opcodes.ACC_STATIC) != 0)
        {
            s = (new StringBuffer()).append(s).append("static ").toString();
        }
        return s;
    }

    void showSelectedMethod()
    {
        ListSelectionModel lsm = methodTable.getSelectionModel();
        if(!lsm.isSelectionEmpty())
        {
            // The selected row index is used directly as an index into the model's rows.
            showMethodDetails((MethodStats)tableModel.rows.get(lsm.getMinSelectionIndex()));
        }
    }

    /**
     * Renders the header fields, any declared exceptions and the filtered bytecode listing into
     * codeText, replacing its content.
     */
    void showMethodDetails(MethodStats methodinfo)
    {
        MethodNode methodNode = methodinfo.methodNode;
        String s = "";
        s = (new StringBuffer()).append(s).append("\nname      : ").append(methodNode.name).toString();
        // ASM's generic signature is null for non-generic methods, so null can appear here.
        s = (new StringBuffer()).append(s).append("\nsignature : ").append(methodNode.signature).toString();
        s = (new StringBuffer()).append(s).append("\naccess    : ").append(accessToString(methodNode.access)).toString();
        s = (new StringBuffer()).append(s).append("\ndesc      : ").append(methodNode.desc).toString();
        s = (new StringBuffer()).append(s).append("\nmaxStack  : ").append(methodNode.maxStack).toString();
        s = (new StringBuffer()).append(s).append("\nmaxLocals : ").append(methodNode.maxLocals).toString();
        s = (new StringBuffer()).append(s).append("\n").toString();
        if(methodNode.exceptions != null && methodNode.exceptions.size() > 0)
        {
            s = (new StringBuffer()).append(s).append("\nExceptions: ").append(methodNode.exceptions.size()).toString();
            for(Iterator it = methodNode.exceptions.iterator(); it.hasNext();)
            {
                Object o = it.next();
                s = (new StringBuffer()).append(s).append("\n\t").append(o).toString();
            }

            s = (new StringBuffer()).append(s).append("\n").toString();
        }
        // Methods with no stored listing show only the header.
        if(methodinfo.byteCodeLines != null)
        {
            byteCodeBuffer.setLength(0);
            for(Iterator it = methodinfo.byteCodeLines.iterator(); it.hasNext();)
            {
                String opcode = (String)it.next();
                // The prefixes match the indentation of the trace text, so the checkboxes hide
                // frame and line-number entries; all other entries are appended as they are, with
                // no separator added.
                if(opcode.startsWith("   FRAME ") && !showFrames.isSelected() || opcode.startsWith("    LINENUMBER") && !showLineNumbers.isSelected())
                {
                    continue;
                }
                byteCodeBuffer.append(opcode);
            }

            s = (new StringBuffer()).append(s).append("\nByteCode:\n").toString();
            s = (new StringBuffer()).append(s).append(byteCodeBuffer.toString()).toString();
            s = (new StringBuffer()).append(s).append("\n").toString();
        }
        codeText.setText(s);
        // Moving the caret to the start shows the top of the text and makes the next search begin
        // there.
        codeText.setCaretPosition(0);
    }

    /**
     * Case-insensitive search from startIndex. A hit is selected, which leaves the caret at its
     * end so the following search continues past it; for example, searching "aload" in "ALOAD 0"
     * from 0 selects positions 0 to 5.
     */
    boolean findText(int startIndex)
    {
        int index = codeText.getText().toLowerCase().indexOf(searchField.getText().toLowerCase(), startIndex);
        if(index >= 0)
        {
            codeText.setCaretPosition(index);
            codeText.setSelectionStart(index);
            codeText.setSelectionEnd(index + searchField.getText().length());
            codeText.getCaret().setSelectionVisible(true);
            return true;
        } else
        {
            return false;
        }
    }

    void findNext()
    {
        // On a miss the search wraps to the top and reports it; if the text is absent altogether,
        // the wrapped search fails too, but the same status is shown.
        if(!findText(codeText.getCaretPosition()))
        {
            findText(0);
            statusLabel.setText("End reached.");
        } else
        {
            statusLabel.setText("");
        }
    }

    /**
     * Renders each row into codeText and writes it out, so the output follows the current frame
     * and line number filters. Afterwards the last method stays on display.
     */
    void exportByteCode()
    {
        try
        {
            JFileChooser fc = new JFileChooser(new File("."));
            fc.setSelectedFile(new File("bytecode.txt"));
            if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File file = fc.getSelectedFile();
                PrintWriter out = new PrintWriter(new FileOutputStream(file));
                // The row count comes from the table, while entries are taken from the model list
                // in model order.
                for(int row = 0; row < methodTable.getRowCount(); row++)
                {
                    showMethodDetails((MethodStats)tableModel.getItems().get(row));
                    out.write(codeText.getText());
                }

                out.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates and lays out all widgets and wires each listener to a one-line handler; the
     * constructor must call it before touching any component.
     */
    private void buildUi()
    {
        menuBar = new JMenuBar();
        methodsMenu = new JMenu();
        exportTableItem = new JMenuItem();
        exportBytecodeItem = new JMenuItem();
        menuSeparator = new JSeparator();
        resetCallsItem = new JMenuItem();
        tabbedPane = new JTabbedPane();
        detailsPanel = new JPanel();
        optionsPanel = new JPanel();
        traceMethods = new JCheckBox();
        traceThreads = new JCheckBox();
        splitPane = new JSplitPane();
        tableScroll = new JScrollPane();
        methodTable = new JTable();
        codePanel = new JPanel();
        codeScroll = new JScrollPane();
        codeText = new JTextPane();
        searchPanel = new JPanel();
        showLineNumbers = new JCheckBox();
        showFrames = new JCheckBox();
        searchField = new JTextField();
        searchButton = new JButton();
        statusLabel = new JLabel();
        methodsMenu.setText("Methods");
        exportTableItem.setText("Export method table...");
        exportTableItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onExportTableClicked(evt);
            }

        });
        methodsMenu.add(exportTableItem);
        exportBytecodeItem.setText("Export byte code of all methods...");
        exportBytecodeItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onExportBytecodeClicked(evt);
            }

        });
        methodsMenu.add(exportBytecodeItem);
        methodsMenu.add(menuSeparator);
        resetCallsItem.setText("Reset Calls");
        resetCallsItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onResetCallsClicked(evt);
            }

        });
        methodsMenu.add(resetCallsItem);
        menuBar.add(methodsMenu);
        setTitle("Methods");
        addWindowFocusListener(new WindowFocusListener() {

            public void windowGainedFocus(WindowEvent evt)
            {
                onWindowGainedFocus(evt);
            }

            public void windowLostFocus(WindowEvent windowevent)
            {
            }

        });
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt)
            {
                onWindowClosing(evt);
            }

        });
        detailsPanel.setLayout(new BorderLayout());
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        traceMethods.setText("Trace Methods");
        traceMethods.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        traceMethods.setMargin(new Insets(0, 0, 0, 0));
        optionsPanel.add(traceMethods);
        traceThreads.setText("Trace Threads");
        traceThreads.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        traceThreads.setMargin(new Insets(0, 0, 0, 0));
        optionsPanel.add(traceThreads);
        detailsPanel.add(optionsPanel, "North");
        // In a vertical split the "left" component is the top pane.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Placeholder four-row model that the constructor replaces with the shared method model.
        methodTable.setModel(new DefaultTableModel(new Object[][] {
            new Object[4], new Object[4], new Object[4], new Object[4]
        }, new String[] {
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        tableScroll.setViewportView(methodTable);
        splitPane.setLeftComponent(tableScroll);
        codePanel.setLayout(new BorderLayout());
        codeText.setEditable(false);
        // A monospaced font keeps the listing columns aligned.
        codeText.setFont(new Font("Courier New", Font.PLAIN, 11));
        codeScroll.setViewportView(codeText);
        codePanel.add(codeScroll, "Center");
        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        showLineNumbers.setText("Show Line Numbers");
        showLineNumbers.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showLineNumbers.setMargin(new Insets(0, 0, 0, 0));
        showLineNumbers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onShowLineNumbersChanged(evt);
            }

        });
        searchPanel.add(showLineNumbers);
        showFrames.setText("Show Frames");
        showFrames.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showFrames.setMargin(new Insets(0, 0, 0, 0));
        showFrames.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onShowFramesChanged(evt);
            }

        });
        searchPanel.add(showFrames);
        searchField.setPreferredSize(new Dimension(100, 21));
        searchField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onSearchFieldAction(evt);
            }

        });
        searchPanel.add(searchField);
        searchButton.setText("Search");
        searchButton.setPreferredSize(new Dimension(69, 20));
        searchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onSearchButtonClicked(evt);
            }

        });
        searchPanel.add(searchButton);
        statusLabel.setForeground(Color.red);
        searchPanel.add(statusLabel);
        codePanel.add(searchPanel, "North");
        // The right component sits below the table in this vertical split.
        splitPane.setRightComponent(codePanel);
        detailsPanel.add(splitPane, "Center");
        tabbedPane.addTab("Method Details", detailsPanel);
        getContentPane().add(tabbedPane, "Center");
        pack();
    }

    private void onSearchFieldAction(ActionEvent evt)
    {
        findNext();
    }

    private void onSearchButtonClicked(ActionEvent evt)
    {
        findNext();
    }

    private void onExportBytecodeClicked(ActionEvent evt)
    {
        exportByteCode();
    }

    private void onShowFramesChanged(ActionEvent evt)
    {
        showSelectedMethod();
    }

    private void onShowLineNumbersChanged(ActionEvent evt)
    {
        showSelectedMethod();
    }

    private void onExportTableClicked(ActionEvent evt)
    {
        TableExporter.exportTable(methodTable, this);
    }

    private void onResetCallsClicked(ActionEvent evt)
    {
        resetStats();
    }

    /**
     * Same lazy load as in beginMethod, so opening the window fills the table even before any
     * monitored method runs.
     */
    private void onWindowGainedFocus(WindowEvent evt)
    {
        if(methodsByKey == null)
        {
            methodsByKey = new Hashtable();
            loadMethods();
        }
    }

    private void onWindowClosing(WindowEvent evt)
    {
    }


}
