/*
 * Decorates another header cell renderer with a sort arrow. The wrapped renderer builds the
 * component, and when that is a JLabel, the text is moved left of the icon. An arrow shows only on
 * the column the table model's sorter sorts by, pointing down for normal order and up when
 * reversed.
 */
package emulator;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class SortIconRenderer implements TableCellRenderer {
  private TableCellRenderer delegate;
  static Icon upIcon = null;
  static Icon downIcon = null;

  public SortIconRenderer(TableCellRenderer renderer) {
    delegate = renderer;
    // The icons are static and loaded once by the first renderer built, then shared by every
    // instance.
    if (upIcon == null) {
      upIcon = new ImageIcon(getClass().getResource("/data/images/up.png"));
    }
    if (downIcon == null) {
      downIcon = new ImageIcon(getClass().getResource("/data/images/down.png"));
    }
  }

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    Component comp =
        delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (comp instanceof JLabel) {
      JLabel label = (JLabel) comp;
      label.setHorizontalTextPosition(SwingConstants.LEFT);
      // sortIndex holds a model index, as SortHeaderListener stores it, so the view column is
      // converted to keep the arrow matched after columns are dragged.
      int modelColumn = table.convertColumnIndexToModel(column);
      // Get Column Sort Order
      SortableList model = (SortableList) table.getModel();
      if (model.getSorter().sortIndex == modelColumn) {
        label.setIcon(model.getSorter().reversed ? upIcon : downIcon);
      } else {
        // The icon is cleared for other columns in case the delegate hands back one shared label,
        // which would otherwise keep a previous column's arrow.
        label.setIcon(null);
      }
    }

    return comp;
  }
}
