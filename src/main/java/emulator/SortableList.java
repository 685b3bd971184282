/*
 * Gives TableSorter a list's sorter and rows and lets it put back the sorted rows.
 */
package emulator;

import java.util.Vector;

interface SortableList {
  TableSorter getSorter();
  Vector getItems();
  void setItems(Vector items);
}
