/*
 * Asks for a destination with a save dialog that opens in the working directory and proposes
 * table.txt, then writes the table there; cancelling the dialog writes nothing.
 */
package emulator;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * Saves a table as text: the column names, then one line per row in view order, tab-separated.
 */
class TableExporter
{
    static void exportTable(JTable table, Component parent)
    {
        try
        {
            JFileChooser fc = new JFileChooser(new File("."));
            fc.setSelectedFile(new File("table.txt"));
            if(fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
            {
                PrintWriter out = new PrintWriter(new FileOutputStream(fc.getSelectedFile()));
                // Row -1 produces the header line from the column names, so an empty table still
                // yields that one line.
                for(int row = -1; row < table.getRowCount(); row++)
                {
                    for(int column = 0; column < table.getColumnCount(); column++)
                    {
                        out.print(column > 0 ? "\t" : "");
                        out.print(row < 0 ? table.getColumnName(column) : table.getValueAt(row, column));
                    }
                    out.println();
                }
                out.close();
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a file that cannot be created, is only printed to standard
            // error.
            e.printStackTrace();
        }
    }
}
