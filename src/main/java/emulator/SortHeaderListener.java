package emulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Header click handler. The table's model must be a SortableList.
 */
class SortHeaderListener extends MouseAdapter {

  @Override
  public void mouseClicked(MouseEvent e) {
    // Get index of clicked column
    JTableHeader header = (JTableHeader) e.getSource();
    TableColumnModel columnModel = header.getColumnModel();
    // Uses the model index so sorting follows the data column after columns are dragged.
    // Empty space right of the last column gives -1, which sorts nothing.
    int index = columnModel.getColumnIndexAtX(e.getX());
    int column = index == -1 ? -1 : columnModel.getColumn(index).getModelIndex();
    SortableList model = (SortableList) header.getTable().getModel();
    // Get Sorter
    TableSorter sorter = model.getSorter();

    if (column != -1) {
      // Clicking the current sort column again flips the order
      if (column == sorter.sortIndex) {
        sorter.reversed = !sorter.reversed;
      }

      // Picking a new column keeps the current direction.
      sorter.sortIndex = column;
      TableSorter.sort(model);
    }
  }

}
